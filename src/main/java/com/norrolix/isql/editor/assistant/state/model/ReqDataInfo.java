package com.norrolix.isql.editor.assistant.state.model;

/**
 * The non-terminal the statement around the cursor wants, the parser state that wants it and that
 * state's place in the stack.
 */
public class ReqDataInfo {
	/**
	 * Null until set.
	 */
	private String nonTerminalSymbol;
	/**
	 * State and stateIndex are 0 until set, and 0 is also a valid value for each.
	 */
	private int state;
	private int stateIndex;

	public String getNonTerminalSymbol() {
		return nonTerminalSymbol;
	}

	public void setNonTerminalSymbol(String nonTerminalSymbol) {
		this.nonTerminalSymbol = nonTerminalSymbol;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStateIndex() {
		return stateIndex;
	}

	public void setStateIndex(int stateIndex) {
		this.stateIndex = stateIndex;
	}
}
