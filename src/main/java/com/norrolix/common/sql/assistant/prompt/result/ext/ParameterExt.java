/*
 * Adds two strings to a parameter proposal's shown text, its direction and its data type; both
 * stay null until set.
 */
package com.norrolix.common.sql.assistant.prompt.result.ext;

/** Direction and data type of a parameter proposal. */
public class ParameterExt extends BaseExt {
	private String inOutTypeStr;
	private String typeName;

	public String getInOutTypeStr() {
		return inOutTypeStr;
	}

	public void setInOutTypeStr(String inOutTypeStr) {
		this.inOutTypeStr = inOutTypeStr;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
