package com.norrolix.isql.editor.assistant.bison;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grammar rules with a dot where the parser stands, e.g. "KW_WHERE . search_condition". For each
 * rule text: its symbols without the dot, and the index of the symbol just before the dot.
 */
public class BisonRule {
	private final List<String> fullSymbolStrList = new ArrayList<String>();
	private final Map<String, List<String>> allSymbolMap = new HashMap<String, List<String>>();
	private final Map<String, Integer> curSymbolIndexMap = new HashMap<String, Integer>();

	public void addRule(String fullSymbolStr) {
		List<String> symbols = new ArrayList<String>();
		// The index stays -1 when the text has no "." symbol.
		int dot = -1;
		// The trim keeps leading spaces from giving an empty first symbol.
		for (String symbol : fullSymbolStr.trim().split("\\s+")) {
			if (symbol.equals(".")) {
				dot = symbols.size();
			} else {
				symbols.add(symbol);
			}
		}
		// Adding the same text twice lists it twice here, but both maps keep one entry for it.
		fullSymbolStrList.add(fullSymbolStr);
		allSymbolMap.put(fullSymbolStr, symbols);
		// "A . B" gives symbols [A, B], dot 1 and index 0. A dot at the start gives -1; no dot at
		// all gives -2.
		curSymbolIndexMap.put(fullSymbolStr, dot - 1);
	}

	public List<String> getFullSymbolStrList() {
		return fullSymbolStrList;
	}

	public Map<String, List<String>> getAllSymbolMap() {
		return allSymbolMap;
	}

	public Map<String, Integer> getCurSymbolIndexMap() {
		return curSymbolIndexMap;
	}
}
