package com.norrolix.common.sql.yacc;

/**
 * Where one statement of a script lies: offsets into the script (end exclusive) and the 0-based
 * line of its first character.
 */
public class SqlPosition {
	public int startOffset;
	public int endOffset;
	public int startLine;

	/**
	 * Leaves all three at 0.
	 */
	public SqlPosition() {
	}

	public SqlPosition(int startOffset, int endOffset, int startLine) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.startLine = startLine;
	}

	@Override
	public String toString() {
		return "[" + startOffset + "," + endOffset + ") line " + startLine;
	}
}
