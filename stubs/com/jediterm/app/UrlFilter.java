/*
 * Stands in for the JediTerm application's UrlFilter (JediTerm is not served from Maven Central): finds web
 * and file URLs in a line of terminal output.
 */
package com.jediterm.app;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFilter {

	private static final Pattern URL = Pattern.compile("\\b(?:https?|ftp|file)://[^\\s<>\"'`]+[^\\s<>\"'`.,;:)\\]]");

	/** The URL covering a column of the line, or null. */
	public String findLink(String line, Integer column) {
		Matcher matcher = URL.matcher(line);
		while (matcher.find()) {
			if (matcher.start() <= column && column < matcher.end()) {
				return matcher.group();
			}
		}
		return null;
	}
}
