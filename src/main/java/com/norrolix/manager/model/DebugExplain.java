package com.norrolix.manager.model;

import java.io.Serializable;

public class DebugExplain implements Serializable{
	public static int TYPE_LINE = 0;
	public static int TYPE_CURSOR = 1;
	private int explainType;
	/**
	 * Starts as an empty string rather than null, so getObjSymbol returns a non-null value before
	 * any setter call.
	 */
	private String objSymbol = ""; //"," 为TYPE_FUNCTION (func,proc,trigger), "." 为TYPE_PACKAGE (packageName.funcName)
	public final static String NO_EXPLAIN_FLAG_STR = "INSERT/DELETE/UPDATE/SELECT";
	public final static String NO_EXPLAIN_FLAG_STR_2 = "in current context.";
	public final static String NO_EXPLAIN_FLAG_STR_3 = " plan is null.";
	/**
	 * This value is negative, so it can be stored in lineNum without clashing with any
	 * non-negative line number.
	 */
	public final static int CURRENT_LINE = -1;
	
	private int lineNum;
	private String cursorName;
	private String explain;
	private int explainShowIndex;
	
	public int getLineNum() {
		return lineNum;
	}
	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}
	
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public int getExplainShowIndex() {
		return explainShowIndex;
	}
	public void setExplainShowIndex(int explainShowIndex) {
		this.explainShowIndex = explainShowIndex;
	}
	public int getExplainType() {
		return explainType;
	}
	public void setExplainType(int explainType) {
		this.explainType = explainType;
	}
	public String getCursorName() {
		return cursorName;
	}
	public void setCursorName(String cursorName) {
		this.cursorName = cursorName;
	}
	public String getObjSymbol() {
		return objSymbol;
	}
	public void setObjSymbol(String objSymbol) {
		this.objSymbol = objSymbol;
	}
}
