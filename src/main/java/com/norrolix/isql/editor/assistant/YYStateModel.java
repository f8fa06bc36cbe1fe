/*
 * Holds, for one parser state, what may come next, split into keywords, literal kinds, symbols and
 * expected non-terminals; BisonUtil builds one per state from that state's keywords and
 * non-terminal, with empty literal and symbol lists.
 */
package com.norrolix.isql.editor.assistant;

import java.util.List;

/**
 * What may follow in one parser state: keywords, literal kinds, symbols and non-terminals.
 */
public class YYStateModel {
	/**
	 * The parser state number; BisonUtil also uses it as the key of this model.
	 */
	private final int state;
	private final List<String> nextKeyWordList;
	private final List<String> nextLtWordList;
	private final List<String> nextSymbolWordList;
	private final List<NonTerminalSymbol> nextNonTerminalSymbolList;

	/**
	 * The lists are stored as passed, not copied, so later changes to them show in this model.
	 */
	public YYStateModel(int state, List<String> nextKeyWordList, List<String> nextLtWordList, List<String> nextSymbolWordList,
			List<NonTerminalSymbol> nextNonTerminalSymbolList) {
		this.state = state;
		this.nextKeyWordList = nextKeyWordList;
		this.nextLtWordList = nextLtWordList;
		this.nextSymbolWordList = nextSymbolWordList;
		this.nextNonTerminalSymbolList = nextNonTerminalSymbolList;
	}

	public int getState() {
		return state;
	}

	public List<String> getNextKeyWordList() {
		return nextKeyWordList;
	}

	public List<String> getNextLtWordList() {
		return nextLtWordList;
	}

	public List<String> getNextSymbolWordList() {
		return nextSymbolWordList;
	}

	public List<NonTerminalSymbol> getNextNonTerminalSymbolList() {
		return nextNonTerminalSymbolList;
	}
}
