package com.norrolix.common.sql.yacc;

import dm.lexer.Lexer;
import dm.lexer.Token;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Splits a script into its statements. A plain statement ends at a ';' outside brackets. A
 * PL/SQL block (DECLARE, BEGIN, CREATE PROCEDURE/FUNCTION/TRIGGER/PACKAGE/TYPE BODY/CLASS) ends
 * at the ';' after the END that closes it, so the ';' inside it do not split it. A line holding
 * only "/" or only the split string ends the current statement too and is not part of any.
 */
public class SQLLexer {

	/**
	 * Told of each statement as it is found, then of the end of the script or of an error.
	 */
	public interface SQLLexerListener {
		void sqlStatementFound(String sql, SqlPosition sqlPosition);

		void parseEnd();

		void parseError(Exception e);
	}

	/**
	 * Kinds of open blocks. DECLARE, or AS/IS after a header, opens a declaration; BEGIN opens a
	 * body; IF, LOOP and CASE open the rest. Each END closes one.
	 */
	private static final int FRAME_DECLARE = 1;
	private static final int FRAME_BODY = 2;
	private static final int FRAME_OTHER = 3;

	private final String text;
	private final String split;
	private final boolean keepDelimiter;

	public SQLLexer(Reader reader, String split, boolean keepDelimiter) throws IOException {
		this(readAll(reader), split, keepDelimiter);
	}

	/**
	 * @param split a statement separator written alone on a line; "/" always is one
	 * @param keepDelimiter whether a plain statement keeps its closing ';' (a PL/SQL block always does)
	 */
	public SQLLexer(String text, String split, boolean keepDelimiter) {
		// A null text gives no statements; a null or blank split leaves "/" as the only separator
		// line.
		this.text = text == null ? "" : text;
		this.split = split == null ? "" : split.trim();
		this.keepDelimiter = keepDelimiter;
	}

	private static String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) > 0) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	/**
	 * Finds the statements in order and gives each to the listener, then calls parseEnd. An
	 * exception thrown by the listener stops the search and goes on to the caller.
	 */
	public void parse(SQLLexerListener listener) {
		List<Token> tokens = Lexer.tokenize(text);
		int i = 0;
		while (i < tokens.size()) {
			// A separator line between statements is skipped whole.
			if (isSeparatorLine(tokens, i)) {
				i = skipLine(tokens, i);
				continue;
			}
			Token first = tokens.get(i);
			// A stray ';' between statements gives no empty statement.
			if (first.is(";")) {
				i++;
				continue;
			}
			boolean plsql = isPlsqlStart(tokens, i);
			Deque<Integer> frames = new ArrayDeque<Integer>();
			int parenDepth = 0;
			boolean pendingHeader = false;
			boolean pendingUnit = false;
			Token prev = null;
			int last = i;
			int endExclusive = -1;
			int j = i;
			for (; j < tokens.size(); j++) {
				Token t = tokens.get(j);
				// A separator line ends the statement even without a ';'. The token at i was
				// already checked by the outer loop.
				if (j > i && isSeparatorLine(tokens, j)) {
					break;
				}
				last = j;
				if (t.is("(")) {
					parenDepth++;
				} else if (t.is(")")) {
					// A ')' without its '(' does not take the depth below 0.
					parenDepth = Math.max(0, parenDepth - 1);
				} else if (t.is(";") && parenDepth == 0) {
					// A header closed by ';' before any AS/IS, as in a forward declaration, opens
					// no frame.
					pendingHeader = false;
					if (!plsql || frames.isEmpty()) {
						// With keepDelimiter false, "SELECT 1;" is cut to "SELECT 1".
						endExclusive = plsql || keepDelimiter ? t.end : lastEnd(tokens, i, j);
						// The next statement starts after this ';'.
						j++;
						break;
					}
				} else if (plsql && t.type == Token.IDENT && parenDepth == 0) {
					String w = t.upper();
					// So END IF, END LOOP and END CASE close their frame without opening another.
					boolean afterEnd = prev != null && prev.is("END");
					if (w.equals("PROCEDURE") || w.equals("FUNCTION") || w.equals("TRIGGER")) {
						pendingHeader = true;
					} else if (w.equals("PACKAGE") || w.equals("CLASS") || (w.equals("TYPE") && j + 1 < tokens.size() && tokens.get(j + 1).is("BODY"))) {
						// Only near the head, where CREATE OR REPLACE EDITIONABLE PACKAGE puts it
						// at i + 4.
						if (j <= i + 4) {
							pendingUnit = true;
						}
					} else if ((w.equals("AS") || w.equals("IS")) && (pendingHeader || pendingUnit)) {
						frames.push(FRAME_DECLARE);
						pendingHeader = false;
						pendingUnit = false;
					} else if (w.equals("DECLARE")) {
						frames.push(FRAME_DECLARE);
					} else if (w.equals("BEGIN")) {
						pendingHeader = false;
						// BEGIN replaces the declaration frame, so one END closes DECLARE ...
						// BEGIN ... END.
						if (!frames.isEmpty() && frames.peek() == FRAME_DECLARE) {
							frames.pop();
						}
						frames.push(FRAME_BODY);
					} else if (w.equals("END")) {
						// An END with no open frame is ignored.
						if (!frames.isEmpty()) {
							frames.pop();
						}
					} else if (!afterEnd && (w.equals("IF") || w.equals("LOOP") || w.equals("CASE"))) {
						frames.push(FRAME_OTHER);
					}
				}
				prev = t;
			}
			// No ';' ended the statement, so it ends at its last token, before a separator line or
			// the end of the text.
			if (endExclusive < 0) {
				Token lastToken = tokens.get(last);
				// A last ';' left inside unclosed brackets is cut off like a closing one.
				endExclusive = lastToken.is(";") && !plsql && !keepDelimiter ? lastEnd(tokens, i, last) : lastToken.end;
			}
			// A statement with no text is not reported.
			if (endExclusive > first.offset) {
				listener.sqlStatementFound(text.substring(first.offset, endExclusive),
						new SqlPosition(first.offset, endExclusive, first.line));
			}
			// Goes on after the ';', or at the separator line, which the loop then skips.
			i = j;
		}
		listener.parseEnd();
	}

	/** End of the token before index j (which is a ';'), not before the statement's first token. */
	private static int lastEnd(List<Token> tokens, int first, int j) {
		// When j is first, the range is empty.
		return j > first ? tokens.get(j - 1).end : tokens.get(first).offset;
	}

	/** Whether the statement starting at token i is a PL/SQL block or program unit. */
	static boolean isPlsqlStart(List<Token> tokens, int i) {
		Token t = tokens.get(i);
		// A '<' is taken as the label in front of a block.
		if (t.is("DECLARE") || t.is("BEGIN") || t.is("<")) {
			return true;
		}
		if (!t.is("CREATE")) {
			return false;
		}
		int k = i + 1;
		if (k + 1 < tokens.size() && tokens.get(k).is("OR") && tokens.get(k + 1).is("REPLACE")) {
			k += 2;
		}
		// Any number of these words may come before the kind.
		while (k < tokens.size() && (tokens.get(k).is("EDITIONABLE") || tokens.get(k).is("NONEDITIONABLE"))) {
			k++;
		}
		if (k >= tokens.size()) {
			return false;
		}
		Token kind = tokens.get(k);
		if (kind.is("PROCEDURE") || kind.is("FUNCTION") || kind.is("TRIGGER") || kind.is("PACKAGE") || kind.is("CLASS")) {
			return true;
		}
		// A TYPE without BODY is an ordinary statement.
		return kind.is("TYPE") && k + 1 < tokens.size() && tokens.get(k + 1).is("BODY");
	}

	/** Whether token i begins a line that holds nothing but "/" or the split string. */
	private boolean isSeparatorLine(List<Token> tokens, int i) {
		Token t = tokens.get(i);
		int lineStart = t.offset;
		// Both '\n' and '\r' end a line, so "\r\n" texts work too.
		while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') {
			lineStart--;
		}
		if (text.substring(lineStart, t.offset).trim().length() > 0) {
			return false;
		}
		int lineEnd = t.offset;
		while (lineEnd < text.length() && text.charAt(lineEnd) != '\n' && text.charAt(lineEnd) != '\r') {
			lineEnd++;
		}
		String line = text.substring(t.offset, lineEnd).trim();
		// The split string is matched without regard to case; "/" must be alone on its line.
		return line.equals("/") || (split.length() > 0 && line.equalsIgnoreCase(split));
	}

	private static int skipLine(List<Token> tokens, int i) {
		// Skips every token on the same line as token i.
		int line = tokens.get(i).line;
		while (i < tokens.size() && tokens.get(i).line == line) {
			i++;
		}
		return i;
	}
}
