package dm.lexer;

/**
 * One token of SQL text with its place in the text.
 */
public class Token {
	public static final int EOF = 0;
	public static final int IDENT = 1;
	/** "quoted identifier" */
	public static final int QUOTED_IDENT = 2;
	/** 'string' */
	public static final int STRING = 3;
	public static final int NUMBER = 4;
	public static final int SYMBOL = 5;
	/** a string or quoted identifier that the text ends before closing */
	public static final int UNTERMINATED = 6;
	/** -- or /* comment, only when the lexer is asked to keep comments */
	public static final int COMMENT = 7;

	public final int type;
	public final String text;
	public final int offset;
	/**
	 * Offset just past the last character, so text is the source from offset up to end.
	 */
	public final int end;
	/** 0-based line and column of the first character */
	public final int line;
	public final int col;

	public Token(int type, String text, int offset, int end, int line, int col) {
		this.type = type;
		this.text = text;
		this.offset = offset;
		this.end = end;
		this.line = line;
		this.col = col;
	}

	/** Upper-case text of an unquoted word, the text itself otherwise. */
	public String upper() {
		// Quoted identifiers keep their case and quotes.
		return type == IDENT ? text.toUpperCase() : text;
	}

	public boolean is(String word) {
		// A STRING or QUOTED_IDENT never matches, so 'SELECT' is not the keyword.
		return (type == IDENT || type == SYMBOL) && text.equalsIgnoreCase(word);
	}

	/** The name the token stands for: an unquoted word as written, a quoted one without its quotes. */
	public String name() {
		if (type == QUOTED_IDENT) {
			// Strips the outer quotes and undoubles inner ones: "a""b" gives a"b.
			return text.substring(1, text.length() - 1).replace("\"\"", "\"");
		}
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
