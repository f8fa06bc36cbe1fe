package com.norrolix.common.gui.text.highlight.match;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Pairs of tokens that open and close a block: keywords (ignoring case) or bracket characters. Several
 * openers may share one closer (e.g. BEGIN and CASE both end with END).
 */
public abstract class MatchingPairs {

	/** opener to closer, upper case */
	private final Map<String, String> pairs = new LinkedHashMap<String, String>();

	/**
	 * Adding the same opener again replaces its closer.
	 */
	protected void addPair(String left, String right) {
		// Keys and values are stored upper case, so lookups ignore case and, through trim,
		// surrounding whitespace.
		pairs.put(left.toUpperCase(Locale.ROOT), right.toUpperCase(Locale.ROOT));
	}

	/** whether the token opens or closes a pair */
	public boolean isSupportedToken(String token) {
		return isLeftToken(token) || isRightToken(token);
	}

	public boolean isLeftToken(String token) {
		return token != null && pairs.containsKey(token.trim().toUpperCase(Locale.ROOT));
	}

	public boolean isRightToken(String token) {
		// Searches all closers, since several openers share one such as END.
		return token != null && pairs.containsValue(token.trim().toUpperCase(Locale.ROOT));
	}

	/** the token that closes the opener, or null */
	public String getRightToken(String left) {
		return left == null ? null : pairs.get(left.trim().toUpperCase(Locale.ROOT));
	}
}
