package com.norrolix.common.sql.assistant.prompt.result.ext;

/** Extra text shown with a proposal. */
public class BaseExt {
	/**
	 * Null until setValue is called; subclasses add their own fields beside it.
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
