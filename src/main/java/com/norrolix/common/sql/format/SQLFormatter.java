package com.norrolix.common.sql.format;

import dm.lexer.Lexer;
import dm.lexer.Token;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays SQL text out for reading: keywords in upper case, each clause (SELECT, FROM, WHERE, GROUP
 * BY, ...) on a line of its own with its content indented below it, one list item per line,
 * AND/OR conditions on lines of their own, sub-queries indented inside their brackets, and the
 * statements of PL/SQL blocks indented by their nesting. Names, literals and comments are kept as
 * written.
 */
public class SQLFormatter {
	private static final String INDENT = "    ";

	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "DISTINCT", "FROM", "WHERE",
			"GROUP", "BY", "ORDER", "HAVING", "UNION", "ALL", "INTERSECT", "MINUS", "EXCEPT", "INSERT", "INTO", "VALUES",
			"UPDATE", "SET", "DELETE", "MERGE", "USING", "MATCHED", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER",
			"CROSS", "NATURAL", "ON", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "EXISTS", "AS", "ASC",
			"DESC", "CASE", "WHEN", "THEN", "ELSE", "ELSIF", "END", "CREATE", "REPLACE", "TABLE", "VIEW", "INDEX",
			"PROCEDURE", "FUNCTION", "PACKAGE", "BODY", "TRIGGER", "RETURN", "BEGIN", "DECLARE", "IF", "LOOP", "WHILE",
			"FOR", "EXIT", "EXCEPTION", "OTHERS", "CURSOR", "OPEN", "FETCH", "CLOSE", "COMMIT", "ROLLBACK", "DROP",
			"ALTER", "GRANT", "REVOKE", "TO", "WITH", "LIMIT", "TOP", "PRIMARY", "KEY", "FOREIGN", "REFERENCES",
			"CONSTRAINT", "DEFAULT", "CHECK", "UNIQUE", "NULLS", "FIRST", "LAST", "EXECUTE", "IMMEDIATE", "CALL",
			"CONNECT", "START", "PRIOR", "OVER", "PARTITION", "ROWNUM", "SYSDATE", "TRUNCATE", "CONSTANT", "IN", "OUT",
			"INOUT", "REVERSE", "RAISE", "NULLS", "OF", "NOWAIT"));

	/** Clauses that start a line at the level of the statement and indent what follows. */
	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
			"ORDER", "HAVING", "VALUES", "SET", "UNION", "INTERSECT", "MINUS", "EXCEPT", "LIMIT"));

	private static final Set<String> JOIN_WORDS = new HashSet<String>(Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT",
			"FULL", "CROSS", "NATURAL"));

	private static final Set<String> PLSQL_WORDS = new HashSet<String>(Arrays.asList("DECLARE", "AS", "IS", "BEGIN",
			"THEN", "ELSIF", "ELSE", "LOOP", "EXCEPTION", "WHEN", "END"));

	/**
	 * Kinds of open PL/SQL level held in plsql: DECL from DECLARE or a header's AS/IS up to BEGIN;
	 * BODY after BEGIN; THEN after THEN, LOOP or ELSE; EXC after EXCEPTION; HANDLER after a THEN
	 * inside EXC. Every entry adds one indent step.
	 */
	private static final String DECL = "DECL";
	private static final String BODY = "BODY";
	private static final String THEN = "THEN";
	private static final String EXC = "EXC";
	private static final String HANDLER = "HANDLER";

	private final List<Token> tokens;
	private final StringBuilder out = new StringBuilder();
	/** indentation of the enclosing sub-queries */
	private int baseLevel;
	/** the open PL/SQL levels, innermost first */
	private final Deque<String> plsql = new ArrayDeque<String>();
	/** a PROCEDURE/FUNCTION/PACKAGE/TRIGGER header is being read: its AS/IS opens the declarations */
	private boolean programHeader;
	/** extra level of a clause's content */
	private boolean inClause;
	/**
	 * One entry per open bracket: {1 if a sub-query, baseLevel before it, 1 if inClause before
	 * it}. A closing sub-query bracket restores the last two.
	 */
	private final Deque<int[]> brackets = new ArrayDeque<int[]>();
	private boolean lineStart = true;
	private Token previous;

	private SQLFormatter(String sql) {
		this.tokens = Lexer.tokenize(sql, true);
	}

	/** The SQL laid out; text that cannot be split into tokens comes back unchanged. */
	public static String format(String sql) {
		if (sql == null || sql.trim().isEmpty()) {
			return sql;
		}
		SQLFormatter formatter = new SQLFormatter(sql);
		for (Token t : formatter.tokens) {
			// Any unterminated token makes the whole text come back unchanged rather than partly
			// laid out.
			if (t.type == Token.UNTERMINATED) {
				return sql;
			}
		}
		return formatter.run();
	}

	private String run() {
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			// Only identifiers can become keywords; quoted names, literals and other tokens keep
			// their text.
			String word = t.type == Token.IDENT ? t.text.toUpperCase() : null;
			String text = word != null && KEYWORDS.contains(word) ? word : t.text;
			if (t.type == Token.COMMENT) {
				// A comment that begins on a later line than the token before it gets a line of
				// its own.
				if (!lineStart && previous != null && previous.line != t.line) {
					newLine();
				}
				append(text);
				// A -- comment runs to the end of the line, so a line break must follow, or the
				// next token would become part of the comment.
				if (t.text.startsWith("--")) {
					newLine();
				}
				previous = t;
				continue;
			}
			if (word != null && CLAUSES.contains(word)) {
				clause(text, i);
			} else if (word != null && JOIN_WORDS.contains(word) && !(previous != null && JOIN_WORDS.contains(previous.text.toUpperCase()) || previous != null && previous.is("OUTER"))) {
				levelLine(1);
				append(text);
			} else if ((word != null && (word.equals("AND") || word.equals("OR"))) && inClause && !betweenPending(i)) {
				levelLine(1);
				append(text);
			} else if (word != null && isPlsqlWord(word, i)) {
				plsqlWord(word, text);
			} else if (t.is("(")) {
				// A bracket followed by SELECT or WITH opens a sub-query. It is indented one step,
				// or two inside a clause's content, so that it sits below that content.
				boolean subQuery = i + 1 < tokens.size() && (tokens.get(i + 1).is("SELECT") || tokens.get(i + 1).is("WITH"));
				append(text);
				brackets.push(new int[] { subQuery ? 1 : 0, baseLevel, inClause ? 1 : 0 });
				if (subQuery) {
					baseLevel = baseLevel + (inClause ? 2 : 1);
					inClause = false;
				}
			} else if (t.is(")")) {
				// An unmatched ) uses the current state, so nothing is restored or changed.
				int[] bracket = brackets.isEmpty() ? new int[] { 0, baseLevel, inClause ? 1 : 0 } : brackets.pop();
				if (bracket[0] == 1) {
					baseLevel = bracket[1];
					inClause = bracket[2] == 1;
					// The closing bracket of a sub-query gets its own line, one step in from the
					// restored level.
					levelLine(1);
				}
				append(text);
			} else if (t.is(",")) {
				append(text);
				// Commas break the line only in a clause's content at statement level, or directly
				// inside a sub-query's bracket. In f(a, b) the innermost bracket is not a
				// sub-query, so the list stays on one line.
				if (inClause && brackets.isEmpty() || inClause && !brackets.isEmpty() && brackets.peek()[0] == 1 && brackets.peek()[1] < baseLevel) {
					levelLine(1);
				}
			} else if (t.is(";")) {
				append(text);
				inClause = false;
				programHeader = false;
				newLine();
				// A blank line goes between top-level statements, but not after the last token.
				if (baseLevel == 0 && plsql.isEmpty() && i + 1 < tokens.size()) {
					out.append('\n');
				}
			} else {
				if (word != null && (word.equals("PROCEDURE") || word.equals("FUNCTION") || word.equals("PACKAGE") || word.equals("TRIGGER")
						|| word.equals("CLASS"))) {
					// Marks a header, so that its AS or IS is read as opening declarations; the
					// next ; clears the mark.
					programHeader = true;
				}
				append(text);
			}
			previous = t;
		}
		// Drops the spaces and tabs left before line breaks, then the leading and trailing white
		// space.
		return out.toString().replaceAll("[ \t]+\n", "\n").trim();
	}

	/** A clause keyword: a line of its own at statement level, its content indented below. */
	private void clause(String text, int i) {
		inClause = false;
		if (out.length() > 0 && !lineStart) {
			newLine();
		}
		append(text);
		Token following = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
		// two-word clauses and modifiers stay on the clause's line
		while (following != null && (following.is("BY") || following.is("ALL") || following.is("DISTINCT"))) {
			append(following.text.toUpperCase());
			tokens.remove(i + 1);
			following = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
		}
		inClause = true;
		// After a set operator the next SELECT starts at statement level, so the operator's line
		// has no indented content.
		if (!text.equals("UNION") && !text.equals("INTERSECT") && !text.equals("MINUS") && !text.equals("EXCEPT")) {
			newLine();
			lineStart = true;
		} else {
			inClause = false;
			newLine();
		}
	}

	/** Whether an AND belongs to BETWEEN x AND y (and so stays on the line). */
	private boolean betweenPending(int i) {
		// Looks back at most six tokens and stops at an AND, OR or WHERE. In x BETWEEN 1 AND 2 the
		// BETWEEN is three tokens back, so that AND stays on the line.
		for (int j = i - 1; j >= 0 && j >= i - 6; j--) {
			Token t = tokens.get(j);
			if (t.is("BETWEEN")) {
				// An OR after BETWEEN still counts as a condition separator.
				return tokens.get(i).is("AND");
			}
			if (t.is("AND") || t.is("OR") || t.is("WHERE")) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Whether a word opens, divides or closes a PL/SQL level here: not THEN/ELSE/END/WHEN of a CASE
	 * expression, not LOOP/IF after END, not AS/IS outside a program header, not WHEN outside an
	 * EXCEPTION section.
	 */
	private boolean isPlsqlWord(String word, int i) {
		if (!PLSQL_WORDS.contains(word)) {
			return false;
		}
		if (word.equals("AS") || word.equals("IS")) {
			return programHeader;
		}
		// The CASE depth is counted from the start of the text on every call. A CASE not preceded
		// by END opens a level; an END not followed by IF or LOOP closes one.
		int caseDepth = 0;
		for (int j = 0; j < i; j++) {
			Token t = tokens.get(j);
			if (t.is("CASE") && !(j > 0 && tokens.get(j - 1).is("END"))) {
				caseDepth++;
			} else if (t.is("END") && caseDepth > 0 && !(j + 1 < tokens.size() && (tokens.get(j + 1).is("IF") || tokens.get(j + 1).is("LOOP")))) {
				caseDepth--;
			}
		}
		if (caseDepth > 0 && (word.equals("THEN") || word.equals("ELSE") || word.equals("END") || word.equals("WHEN"))) {
			return false;
		}
		// The LOOP of END LOOP belongs to the END.
		if (word.equals("LOOP") && i > 0 && tokens.get(i - 1).is("END")) {
			return false;
		}
		if (word.equals("WHEN")) {
			// peek gives null on an empty stack, so a WHEN outside any level is not a PL/SQL word.
			return HANDLER.equals(plsql.peek()) || EXC.equals(plsql.peek());
		}
		if (word.equals("EXCEPTION")) {
			return BODY.equals(plsql.peek());
		}
		return true;
	}

	private void plsqlWord(String word, String text) {
		inClause = false;
		if (word.equals("DECLARE")) {
			levelLine(0);
			append(text);
			plsql.push(DECL);
			newLine();
		} else if (word.equals("AS") || word.equals("IS")) {
			append(text);
			programHeader = false;
			plsql.push(DECL);
			newLine();
		} else if (word.equals("BEGIN")) {
			// BEGIN ends any declarations before it; a BEGIN without them simply opens a body.
			if (DECL.equals(plsql.peek())) {
				plsql.pop();
			}
			levelLine(0);
			append(text);
			plsql.push(BODY);
			newLine();
		} else if (word.equals("THEN") || word.equals("LOOP")) {
			append(text);
			// A THEN inside an exception section opens a handler, which the next WHEN or END
			// closes.
			plsql.push(EXC.equals(plsql.peek()) ? HANDLER : THEN);
			newLine();
		} else if (word.equals("ELSIF") || word.equals("ELSE")) {
			// poll, not pop, so ELSIF or ELSE with nothing open does not throw. ELSIF pushes
			// nothing; its own THEN opens the next level.
			plsql.poll();
			levelLine(0);
			append(text);
			if (word.equals("ELSE")) {
				plsql.push(THEN);
				newLine();
			}
		} else if (word.equals("EXCEPTION")) {
			plsql.poll();
			levelLine(0);
			append(text);
			plsql.push(EXC);
			newLine();
		} else if (word.equals("WHEN")) {
			if (HANDLER.equals(plsql.peek())) {
				plsql.pop();
			}
			levelLine(0);
			append(text);
		} else {
			// END closes a handler and its exception section together; otherwise it closes one
			// level.
			if (HANDLER.equals(plsql.peek())) {
				plsql.pop();
			}
			if (EXC.equals(plsql.peek())) {
				plsql.pop();
			} else {
				plsql.poll();
			}
			levelLine(0);
			append(text);
		}
	}

	private void levelLine(int extra) {
		if (!lineStart) {
			newLine();
		}
		indent(extra);
	}

	private void newLine() {
		out.append('\n');
		lineStart = true;
	}

	private void indent(int extra) {
		// The depth is open PL/SQL levels plus baseLevel plus extra: two PL/SQL levels, baseLevel
		// 1 and extra 1 give four steps of four spaces.
		for (int k = 0; k < plsql.size() + baseLevel + extra; k++) {
			out.append(INDENT);
		}
		lineStart = false;
	}

	private void append(String text) {
		if (lineStart) {
			// The first token of a line inside a clause's content gets the content's extra step.
			indent(inClause ? 1 : 0);
		} else if (needsSpace(text)) {
			out.append(' ');
		}
		out.append(text);
		lineStart = false;
	}

	private boolean needsSpace(String text) {
		if (out.length() == 0) {
			return false;
		}
		char last = out.charAt(out.length() - 1);
		// No space goes after an opening bracket, a dot or white space, nor before , ; ) . or ..
		if (last == ' ' || last == '\t' || last == '\n' || last == '(' || last == '.') {
			return false;
		}
		if (text.equals(",") || text.equals(";") || text.equals(")") || text.equals(".") || text.equals("..") || out.toString().endsWith("..")) {
			return false;
		}
		// A keyword before a bracket, as in IN (, keeps its space. REPLACE, LEFT and RIGHT are
		// treated as function names here.
		if (text.equals("(")) {
			// a call: no space between the name and its bracket
			return !(Character.isLetterOrDigit(last) || last == '_' || last == '"' || last == '$') || endsWithKeyword();
		}
		// %TYPE and %ROWTYPE style attributes stay attached to their name.
		if (last == '%' || text.startsWith("%")) {
			return false;
		}
		return true;
	}

	private boolean endsWithKeyword() {
		int end = out.length();
		int start = end;
		while (start > 0 && Lexer.isWordPart(out.charAt(start - 1))) {
			start--;
		}
		String word = out.substring(start, end);
		return KEYWORDS.contains(word) && !word.equals("REPLACE") && !word.equals("LEFT") && !word.equals("RIGHT");
	}
}
