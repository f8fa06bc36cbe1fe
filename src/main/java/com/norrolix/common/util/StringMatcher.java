package com.norrolix.common.util;

import java.util.regex.Pattern;

/**
 * Matches text against a pattern where '*' stands for any characters and '?' for one, unless
 * wildcards are ignored. The text matches when it starts with the pattern.
 */
public class StringMatcher {

	private final Pattern pattern;

	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			// Literal runs are quoted so that regex metacharacters such as '.' or '(' in the
			// pattern match themselves.
			if (!ignoreWildCards && (c == '*' || c == '?')) {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		// The trailing ".*" makes this a prefix match. For example, "ab?" matches "abcdef" but not
		// "ab", because '?' needs exactly one character.
		regex.append(".*");
		// DOTALL lets '*' and '?' also match line breaks.
		int flags = Pattern.DOTALL;
		if (ignoreCase) {
			flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		}
		this.pattern = Pattern.compile(regex.toString(), flags);
	}

	public boolean match(String text) {
		return text != null && pattern.matcher(text).matches();
	}
}
