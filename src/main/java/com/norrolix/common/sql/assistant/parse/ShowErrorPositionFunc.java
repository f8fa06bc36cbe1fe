package com.norrolix.common.sql.assistant.parse;

/**
 * Told by the parse thread of each statement with a syntax error.
 */
public abstract class ShowErrorPositionFunc {
	/**
	 * @param errorPositions where the error is, by line and column within the statement
	 * @param errorPositions2 where the error is, by offsets in the whole text
	 */
	public abstract void exec(ErrorPositions errorPositions, ErrorPositions2 errorPositions2);
}
