package com.norrolix.manager.model;

/**
 * A line of the debugged source with its explanation: the text of the line and whether execution
 * stands on it.
 */
public class DebugLine extends DebugExplain {
	private String lineContent;
	/**
	 * False by default and true only for the line execution stands on.
	 */
	private boolean curLine;

	public String getLineContent() {
		return lineContent;
	}

	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}

	public boolean isCurLine() {
		return curLine;
	}

	public void setCurLine(boolean curLine) {
		this.curLine = curLine;
	}
}
