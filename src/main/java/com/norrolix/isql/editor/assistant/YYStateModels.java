/*
 * Gathers the proposals for a set of parser states: the state numbers, their per-state models, and
 * lists of keywords, literal kinds, symbols and non-terminals. Every field is set through a plain
 * setter with no checks, so each stays null until it is set. genId turns a list of states into one
 * string, which setId can store to name the set.
 */
package com.norrolix.isql.editor.assistant;

import java.util.List;

/**
 * What may follow the text before the cursor, merged from all the states the parser could go on
 * from.
 */
public class YYStateModels {
	/**
	 * Not filled in automatically: null until setId is called, for example with genId of the state
	 * list.
	 */
	private String id;
	/**
	 * The state numbers this set covers, in the order given.
	 */
	private List<Integer> nextYYstateList;
	private List<YYStateModel> yyStateModelList;
	private List<String> nextKeyWordList;
	private List<String> nextLtWordList;
	private List<String> nextSymbolWordList;
	private List<NonTerminalSymbol> nextNonTerminalSymbolList;

	/** The id of a set of states: the states joined by commas, e.g. "4,5". */
	public static String genId(List<Integer> states) {
		// The list order is kept, so [5, 4] gives "5,4", an id different from that of [4, 5];
		// duplicates stay, so [4, 4] gives "4,4".
		StringBuilder sb = new StringBuilder();
		for (Integer state : states) {
			// A comma goes before each state except the first: [4, 5] appends "4", then ",5".
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(state);
		}
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Integer> getNextYYstateList() {
		return nextYYstateList;
	}

	public void setNextYYstateList(List<Integer> nextYYstateList) {
		this.nextYYstateList = nextYYstateList;
	}

	public List<YYStateModel> getYyStateModelList() {
		return yyStateModelList;
	}

	public void setYyStateModelList(List<YYStateModel> yyStateModelList) {
		this.yyStateModelList = yyStateModelList;
	}

	public List<String> getNextKeyWordList() {
		return nextKeyWordList;
	}

	public void setNextKeyWordList(List<String> nextKeyWordList) {
		this.nextKeyWordList = nextKeyWordList;
	}

	public List<String> getNextLtWordList() {
		return nextLtWordList;
	}

	public void setNextLtWordList(List<String> nextLtWordList) {
		this.nextLtWordList = nextLtWordList;
	}

	public List<String> getNextSymbolWordList() {
		return nextSymbolWordList;
	}

	public void setNextSymbolWordList(List<String> nextSymbolWordList) {
		this.nextSymbolWordList = nextSymbolWordList;
	}

	public List<NonTerminalSymbol> getNextNonTerminalSymbolList() {
		return nextNonTerminalSymbolList;
	}

	public void setNextNonTerminalSymbolList(List<NonTerminalSymbol> nextNonTerminalSymbolList) {
		this.nextNonTerminalSymbolList = nextNonTerminalSymbolList;
	}
}
