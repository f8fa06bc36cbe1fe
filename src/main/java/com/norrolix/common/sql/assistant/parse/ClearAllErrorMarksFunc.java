package com.norrolix.common.sql.assistant.parse;

/**
 * Told by the parse thread to remove the error marks before it marks the new errors.
 */
public abstract class ClearAllErrorMarksFunc {
	/**
	 * Called once per check before any error is shown, even when the text yields no statements.
	 */
	public abstract void exec();
}
