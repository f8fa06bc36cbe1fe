package com.norrolix.manager.dialog;

/**
 * A row of the constraint property table: a property name and its value as text.
 */
public class ConstraintPropertyModel {
	/**
	 * Both fields start null until the table sets them through the setters.
	 */
	private String propName;
	private String propValue;

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getPropValue() {
		return propValue;
	}

	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
