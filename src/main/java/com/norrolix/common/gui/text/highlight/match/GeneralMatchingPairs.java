/*
 * Holds the three bracket pairs in one shared instance; the protected constructor lets
 * SQLMatchingPairs add its keyword pairs on top.
 */
package com.norrolix.common.gui.text.highlight.match;

/**
 * Brackets: ( ), [ ] and { }.
 */
public class GeneralMatchingPairs extends MatchingPairs {

	private static final GeneralMatchingPairs INSTANCE = new GeneralMatchingPairs();

	protected GeneralMatchingPairs() {
		addPair("(", ")");
		addPair("[", "]");
		addPair("{", "}");
	}

	public static GeneralMatchingPairs getInstance() {
		return INSTANCE;
	}
}
