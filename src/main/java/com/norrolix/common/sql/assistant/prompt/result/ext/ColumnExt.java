package com.norrolix.common.sql.assistant.prompt.result.ext;

/** The data type of a column proposal. */
public class ColumnExt extends BaseExt {
	/**
	 * Set separately from the inherited value; neither is derived from the other here.
	 */
	private String typeName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
