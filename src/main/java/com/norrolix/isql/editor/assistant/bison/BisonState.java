package com.norrolix.isql.editor.assistant.bison;

import java.util.ArrayList;
import java.util.List;

/** A parser state and the rules it is in. */
public class BisonState {
	private final int state;
	/**
	 * Filled by the caller. The constructor leaves it empty.
	 */
	private final List<BisonRule> ruleList = new ArrayList<BisonRule>();

	public BisonState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public List<BisonRule> getRuleList() {
		return ruleList;
	}
}
