package com.norrolix.manager.model.dashboard;

/**
 * A name and value pair of the server information.
 */
public class Info {
	/**
	 * Both fields are display text and may be null until set.
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
