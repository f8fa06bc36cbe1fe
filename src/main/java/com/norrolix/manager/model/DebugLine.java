package com.norrolix.manager.model;

/**
 * A line of the debugged source, the explanation shown beside it, and whether execution stands on it.
 */
public class DebugLine {
	private int lineNum;
	private String lineContent;
	private String explain;
	private boolean curLine;

	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	public String getLineContent() {
		return lineContent;
	}

	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public boolean isCurLine() {
		return curLine;
	}

	public void setCurLine(boolean curLine) {
		this.curLine = curLine;
	}
}
