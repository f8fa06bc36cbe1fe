package com.norrolix.common.sql.assistant.parse;

/**
 * A syntax error by offsets in the whole text: the token found there, [startOffset, endOffset),
 * on line lineNum (0-based).
 */
public class ErrorPositions2 {
	public int startOffset;
	public int endOffset;
	/**
	 * The statement's first line plus the error's line within it, e.g. 4 + 2 = 6.
	 */
	public int lineNum;

	public ErrorPositions2(int startOffset, int endOffset, int lineNum) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.lineNum = lineNum;
	}
}
