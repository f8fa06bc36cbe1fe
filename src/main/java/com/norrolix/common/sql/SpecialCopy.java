package com.norrolix.common.sql;

/**
 * Copies SQL text wrapped by a pattern, e.g. as string pieces of program code. In the pattern,
 * ${SQL} stands for the whole text, and a pattern line holding ${LINE} is repeated for every
 * line of the text with ${LINE} replaced by that line; the other pattern lines are kept once
 * (a head and a tail).
 */
public class SpecialCopy {

	public static String copy(String sql, String pattern) {
		if (sql == null) {
			return null;
		}
		if (pattern == null || pattern.isEmpty()) {
			return sql;
		}
		// The -1 limit keeps trailing empty lines: "a\nb\n" gives three lines, so a ${LINE}
		// pattern line is repeated three times.
		String[] sqlLines = sql.split("\r\n|\r|\n", -1);
		String[] patternLines = pattern.split("\r\n|\r|\n", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < patternLines.length; i++) {
			String patternLine = patternLines[i];
			if (patternLine.contains("${LINE}")) {
				for (int j = 0; j < sqlLines.length; j++) {
					sb.append(patternLine.replace("${LINE}", sqlLines[j]).replace("${SQL}", sql));
					if (j < sqlLines.length - 1) {
						// The output uses the platform's line separator, whatever breaks the input
						// had.
						sb.append(System.lineSeparator());
					}
				}
			} else {
				sb.append(patternLine.replace("${SQL}", sql));
			}
			if (i < patternLines.length - 1) {
				sb.append(System.lineSeparator());
			}
		}
		return sb.toString();
	}
}
