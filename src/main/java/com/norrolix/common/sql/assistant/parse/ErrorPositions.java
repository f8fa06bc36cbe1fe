package com.norrolix.common.sql.assistant.parse;

/**
 * A syntax error by line and column: position is {line, column} (0-based) within the
 * statement, which starts at startOffset, on line startLine of the text.
 */
public class ErrorPositions {
	/**
	 * Two entries, line then column, relative to the statement, as the parser reports them.
	 */
	public int[] position;
	public int startOffset;
	public int startLine;

	public ErrorPositions(int[] position, int startOffset, int startLine) {
		this.position = position;
		this.startOffset = startOffset;
		this.startLine = startLine;
	}
}
