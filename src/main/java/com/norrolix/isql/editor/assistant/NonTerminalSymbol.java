package com.norrolix.isql.editor.assistant;

import java.util.List;

/**
 * A non-terminal the parser expects next. With a next list, the states named there are asked
 * with the whole text around the cursor; without, the state named current is asked.
 */
public class NonTerminalSymbol {
	private String current;
	private List<String> nextList;

	public NonTerminalSymbol(String current, List<String> nextList) {
		this.current = current;
		this.nextList = nextList;
	}

	public String getCurrent() {
		return current;
	}

	public List<String> getNextList() {
		return nextList;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash look only at current, so symbols with different next lists are equal;
		// current must not be null.
		return obj instanceof NonTerminalSymbol && ((NonTerminalSymbol) obj).current.equals(current);
	}

	@Override
	public int hashCode() {
		return current.hashCode();
	}
}
