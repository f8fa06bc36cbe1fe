package dm.lexer;

/**
 * A place in parsed SQL: 0-based line and column, offset, the token found there (empty at the
 * end of the text) and, for an error at the end, the last word read before it.
 */
public class Position {
	private final int line_no;
	private final int col_no;
	private final int offset;
	private final String p_yytext;
	private final String ids;

	public Position(int line_no, int col_no, int offset, String p_yytext, String ids) {
		this.line_no = line_no;
		this.col_no = col_no;
		this.offset = offset;
		this.p_yytext = p_yytext;
		this.ids = ids;
	}

	public int getLine_no() {
		return line_no;
	}

	public int getCol_no() {
		return col_no;
	}

	public int getOffset() {
		return offset;
	}

	public String getP_yytext() {
		return p_yytext;
	}

	public String getIds() {
		return ids;
	}

	@Override
	public String toString() {
		return "line " + line_no + ", column " + col_no + " (offset " + offset + ")";
	}
}
