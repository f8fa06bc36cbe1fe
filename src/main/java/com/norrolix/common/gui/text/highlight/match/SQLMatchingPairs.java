package com.norrolix.common.gui.text.highlight.match;

/**
 * The blocks of SQL procedure code: BEGIN ... END, CASE ... END, IF ... END IF, LOOP ... END LOOP,
 * and the brackets.
 */
public class SQLMatchingPairs extends GeneralMatchingPairs {

	private static final SQLMatchingPairs INSTANCE = new SQLMatchingPairs();

	protected SQLMatchingPairs() {
		super();
		// IF and LOOP map to a plain END here; END IF and END LOOP are recognized by the matcher.
		addPair("BEGIN", "END");
		addPair("CASE", "END");
		addPair("IF", "END");
		addPair("LOOP", "END");
	}

	public static SQLMatchingPairs getInstance() {
		return INSTANCE;
	}
}
