package com.norrolix.isql.editor.assistant.bison;

import com.norrolix.isql.editor.assistant.NonTerminalSymbol;
import com.norrolix.isql.editor.assistant.YYStateModel;

import dm.parse.ParserStates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parser's states (dm.parse.ParserStates) as the content assist reads them: the rules of
 * each state, what may follow it, and the states of a rule text.
 */
public class BisonUtil {
	/** Non-terminals whose proposals need the text after the cursor as well. */
	private static final List<String> FULL_TEXT_SYMBOLS = Arrays.asList("select_item_list");

	/**
	 * All three maps are filled once in the static block and handed out as they are.
	 */
	private static final Map<Integer, BisonState> BISON_STATE_MAP = new HashMap<Integer, BisonState>();
	private static final Map<Integer, YYStateModel> STATE_MODEL_MAP = new HashMap<Integer, YYStateModel>();
	private static final Map<String, List<Integer>> RULE_STATES = new HashMap<String, List<Integer>>();

	static {
		// States with no rule are skipped. They are in no map, so getYYStateModel throws for them.
		for (int state = 0; state < ParserStates.count(); state++) {
			String rule = ParserStates.rule(state);
			if (rule == null) {
				continue;
			}
			BisonState bisonState = new BisonState(state);
			BisonRule bisonRule = new BisonRule();
			bisonRule.addRule(rule);
			bisonState.getRuleList().add(bisonRule);
			BISON_STATE_MAP.put(state, bisonState);
			// Several states may share one rule text. Their numbers are added in ascending order,
			// as the loop runs.
			List<Integer> states = RULE_STATES.get(rule);
			if (states == null) {
				states = new ArrayList<Integer>();
				RULE_STATES.put(rule, states);
			}
			states.add(state);

			List<NonTerminalSymbol> nonTerminals = new ArrayList<NonTerminalSymbol>();
			String nonTerminal = ParserStates.nonTerminal(state);
			if (nonTerminal != null) {
				// Only the full-text symbols carry a list naming themselves; every other symbol
				// gets null.
				nonTerminals.add(new NonTerminalSymbol(nonTerminal,
						FULL_TEXT_SYMBOLS.contains(nonTerminal) ? Collections.singletonList(nonTerminal) : null));
			}
			// The literal and symbol word lists always start empty; only the keywords come from
			// ParserStates.
			STATE_MODEL_MAP.put(state, new YYStateModel(state, Arrays.asList(ParserStates.keywords(state)),
					new ArrayList<String>(), new ArrayList<String>(), nonTerminals));
		}
	}

	/** state number to BisonState */
	public static Map<Integer, BisonState> getBisonStateMap() {
		// This is the shared map itself, so a change made through it is seen by every caller.
		return BISON_STATE_MAP;
	}

	/** The states whose rule is the text given (with its dot), empty for none. */
	public static List<Integer> getStateFromFullSymbolStr(String fullSymbolStr) {
		List<Integer> states = RULE_STATES.get(fullSymbolStr);
		// A found list is the shared one, so callers must not change it. A fresh empty list is
		// returned for an unknown text.
		return states == null ? new ArrayList<Integer>() : states;
	}

	/**
	 * What may follow in the state.
	 * @throws IllegalArgumentException for a number that is no state of the parser
	 */
	public static YYStateModel getYYStateModel(int state) {
		YYStateModel model = STATE_MODEL_MAP.get(state);
		if (model == null) {
			throw new IllegalArgumentException("no parser state " + state);
		}
		return model;
	}
}
