/*
 * Holds one server configuration parameter as four separate text fields that stay null until set.
 */
package com.norrolix.manager.model.dashboard;

/**
 * A server configuration parameter: name, type, current value and description.
 */
public class Conf {
	private String name;
	private String type;
	/**
	 * The value is kept as text whatever the type field says; nothing here parses it or checks it
	 * against that type.
	 */
	private String value;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
