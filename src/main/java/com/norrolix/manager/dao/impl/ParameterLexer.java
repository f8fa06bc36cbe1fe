package com.norrolix.manager.dao.impl;

import com.norrolix.common.util.model.Position;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a text (a server message or SQL) into tokens: blanks, comments, quoted strings, the
 * line numbers of error messages ("line 12", "第12行") and literals. Each call of yylex gives the
 * next token, or null at the end of the text; lines count from 1, offsets from 0.
 */
class ParameterLexer {

	/** English line reference, e.g. "line 12" or "Line: 12". */
	private static final Pattern ERROR_LINE_EN = Pattern.compile("(?i)line:?\\s+\\d+");
	/** Chinese line reference, e.g. "第12行" or "第 12 行". */
	private static final Pattern ERROR_LINE_CN = Pattern.compile("第\\s*\\d+\\s*行");

	private final Reader reader;
	private String text;
	private int offset;
	/**
	 * Lines count from 1, and offsets from 0.
	 */
	private int line = 1;

	public ParameterLexer(Reader reader) {
		this.reader = reader;
	}

	/**
	 * The next token, or null when the text is used up.
	 */
	public LVal yylex() throws IOException {
		// The whole reader is read on the first call; later calls work on the string.
		if (text == null) {
			text = readAll();
		}
		if (offset >= text.length()) {
			return null;
		}
		int start = offset;
		// The line is taken before the token's newlines are counted, so each token carries its
		// starting line.
		int startLine = line;
		LVal.Type type = scan();
		String value = text.substring(start, offset);
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '\n') {
				line++;
			}
		}
		// The end offset is exclusive.
		return new LVal(value, type, new Position(startLine, start, offset));
	}

	/**
	 * Moves the offset past one token and tells its type.
	 */
	private LVal.Type scan() {
		char c = text.charAt(offset);
		if (Character.isWhitespace(c)) {
			while (offset < text.length() && Character.isWhitespace(text.charAt(offset))) {
				offset++;
			}
			return LVal.Type.SPACE;
		}
		// Comments and quoted strings are checked before words, so their contents never become
		// tokens.
		if (text.startsWith("--", offset)) {
			skipToLineEnd();
			return LVal.Type.COMMENT_SQL;
		}
		if (text.startsWith("//", offset)) {
			skipToLineEnd();
			return LVal.Type.COMMENT_LINE;
		}
		if (text.startsWith("/*", offset)) {
			int end = text.indexOf("*/", offset + 2);
			// An unclosed block comment runs to the end of the text.
			offset = end == -1 ? text.length() : end + 2;
			return LVal.Type.COMMENT_BLOCK;
		}
		if (c == '\'') {
			// Single- and double-quoted strings skip the same way but come out as different token
			// types.
			skipQuoted('\'');
			return LVal.Type.STRING_Q;
		}
		if (c == '"') {
			skipQuoted('"');
			return LVal.Type.STRING_DQ;
		}
		// This is checked before words because Java counts "第" as a letter; otherwise it would be
		// swallowed into a word.
		if (lookingAt(ERROR_LINE_CN)) {
			return LVal.Type.ERROR_LINE_NUM_CN;
		}
		// A letter or digit just before blocks the match, so "inline 5" is not taken as a line
		// reference.
		if ((offset == 0 || !Character.isLetterOrDigit(text.charAt(offset - 1))) && lookingAt(ERROR_LINE_EN)) {
			return LVal.Type.ERROR_LINE_NUM_EN;
		}
		if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
			// A word stops before "第", so that a line reference inside Chinese text is found.
			offset++;
			while (offset < text.length()) {
				char ch = text.charAt(offset);
				if (!(Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#') || ch == '第') {
					break;
				}
				offset++;
			}
			return LVal.Type.LITERAL;
		}
		// Any other character is a one-character token, so every call advances at least one
		// character.
		offset++;
		return LVal.Type.LITERAL;
	}

	/**
	 * Whether the pattern matches at the offset; if so the offset moves past the match.
	 */
	private boolean lookingAt(Pattern pattern) {
		Matcher matcher = pattern.matcher(text);
		matcher.region(offset, text.length());
		if (matcher.lookingAt()) {
			offset = matcher.end();
			return true;
		}
		return false;
	}

	private void skipToLineEnd() {
		int end = text.indexOf('\n', offset);
		// This stops before the newline, so the newline starts the next SPACE token.
		offset = end == -1 ? text.length() : end;
	}

	/**
	 * Skips a string quoted with the given character, a doubled quote standing for one; an
	 * unclosed string runs to the end of the text.
	 */
	private void skipQuoted(char quote) {
		offset++;
		while (offset < text.length()) {
			if (text.charAt(offset) == quote) {
				// For example, 'it''s' is one string token.
				if (offset + 1 < text.length() && text.charAt(offset + 1) == quote) {
					offset += 2;
					continue;
				}
				offset++;
				return;
			}
			offset++;
		}
	}

	private String readAll() throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, count);
		}
		return sb.toString();
	}
}
