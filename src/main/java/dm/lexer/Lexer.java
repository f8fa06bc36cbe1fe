/*
 * Turns SQL text into Tokens one at a time, tracking the offset and a 0-based line and column;
 * tokenize calls next until it returns null and collects the results. Each next call first skips
 * whitespace, and comments unless they are kept, then chooses the token kind from the first
 * character: a quote, a number start, a word start or anything else as a symbol. All movement goes
 * through advance, which keeps line and column in step with pos.
 */
package dm.lexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens. Blanks and comments (-- to the end of the line, /* ... *&#47;) are
 * skipped; a comment can be kept by asking for it.
 */
public class Lexer {
	/**
	 * A two-character symbol is found by looking up its first two characters as a substring of
	 * this space-separated list, so "= " would match too without the blank check in next.
	 */
	private static final String TWO_CHAR_SYMBOLS = "<= >= <> != || := => .. ** ::";

	private final String text;
	private final boolean keepComments;
	private int pos;
	private int line;
	private int col;

	public Lexer(String text) {
		this(text, false);
	}

	/** With keepComments, comments come as COMMENT tokens instead of being skipped. */
	public Lexer(String text, boolean keepComments) {
		// Null text acts as empty, so the first next call returns null.
		this.text = text == null ? "" : text;
		this.keepComments = keepComments;
	}

	public static List<Token> tokenize(String text) {
		return tokenize(text, false);
	}

	public static List<Token> tokenize(String text, boolean keepComments) {
		Lexer lexer = new Lexer(text, keepComments);
		List<Token> tokens = new ArrayList<Token>();
		Token token;
		while ((token = lexer.next()) != null) {
			tokens.add(token);
		}
		return tokens;
	}

	public String getText() {
		return text;
	}

	/** The next token, or null at the end of the text. */
	public Token next() {
		skipBlanksAndComments();
		if (pos >= text.length()) {
			return null;
		}
		int start = pos;
		int startLine = line;
		int startCol = col;
		char c = text.charAt(pos);
		int type;
		if (keepComments && isCommentStart()) {
			type = Token.COMMENT;
			skipComment();
		} else if (c == '\'' || c == '"') {
			type = c == '\'' ? Token.STRING : Token.QUOTED_IDENT;
			advance();
			boolean closed = false;
			while (pos < text.length()) {
				char d = text.charAt(pos);
				advance();
				// A doubled quote stays inside the token, so 'it''s' is one STRING token.
				if (d == c) {
					if (pos < text.length() && text.charAt(pos) == c) {
						advance();
					} else {
						closed = true;
						break;
					}
				}
			}
			// When the text ends before the closing quote, the token holds the rest of the text.
			if (!closed) {
				type = Token.UNTERMINATED;
			}
		} else if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
			type = Token.NUMBER;
			// Letters and dots are taken along, so 1e5 and 1.5 are whole tokens, but "1..5" stops
			// before ".." to give NUMBER "1" and then the symbol "..".
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				if (text.charAt(pos) == '.' && pos + 1 < text.length() && text.charAt(pos + 1) == '.') {
					break;
				}
				advance();
			}
		} else if (isWordStart(c)) {
			type = Token.IDENT;
			while (pos < text.length() && isWordPart(text.charAt(pos))) {
				advance();
			}
		} else {
			type = Token.SYMBOL;
			advance();
			if (pos < text.length() && TWO_CHAR_SYMBOLS.contains(text.substring(start, pos + 1)) && text.charAt(pos) != ' ') {
				advance();
			}
		}
		return new Token(type, text.substring(start, pos), start, pos, startLine, startCol);
	}

	public static boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@';
	}

	public static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
	}

	private void skipBlanksAndComments() {
		while (pos < text.length()) {
			if (Character.isWhitespace(text.charAt(pos))) {
				advance();
			} else if (!keepComments && isCommentStart()) {
				skipComment();
			} else {
				return;
			}
		}
	}

	private boolean isCommentStart() {
		char c = text.charAt(pos);
		return pos + 1 < text.length() && ((c == '-' && text.charAt(pos + 1) == '-') || (c == '/' && text.charAt(pos + 1) == '*'));
	}

	private void skipComment() {
		if (text.charAt(pos) == '-') {
			while (pos < text.length() && text.charAt(pos) != '\n' && text.charAt(pos) != '\r') {
				advance();
			}
		} else {
			advance();
			advance();
			while (pos < text.length() && !(text.charAt(pos) == '*' && pos + 1 < text.length() && text.charAt(pos + 1) == '/')) {
				advance();
			}
			advance();
			advance();
		}
	}

	private void advance() {
		if (pos >= text.length()) {
			pos = text.length();
			return;
		}
		char c = text.charAt(pos++);
		// In CRLF the \r does not count and the \n ends the line, so CRLF counts once; a lone \r
		// still counts as a line break.
		if (c == '\n' || c == '\u2029' || (c == '\r' && (pos >= text.length() || text.charAt(pos) != '\n'))) {
			line++;
			col = 0;
		} else if (c != '\r') {
			col++;
		}
	}
}
