package com.norrolix.manager.model;

/**
 * A debugger variable: name, type and value as text.
 */
public class Variable {
	private String name;
	private String type;
	private String value;

	/**
	 * Clears type and value and keeps the name, so a watch shows no stale value.
	 */
	public void clean() {
		// Sets empty strings, not null, so display code can show type and value without null
		// checks.
		this.type = "";
		this.value = "";
	}

	/**
	 * Takes name, type and value of the given variable.
	 */
	public void reset(Variable var) {
		// Unlike clean, this replaces the name as well.
		this.name = var.name;
		this.type = var.type;
		this.value = var.value;
	}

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
}
