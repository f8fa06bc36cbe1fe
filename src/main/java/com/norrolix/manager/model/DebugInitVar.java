package com.norrolix.manager.model;

/**
 * An initial value of a parameter for a debug run: name, mode, SQL type and value (text, a LOB or a result set), whether the value is valid and whether the user changed it.
 */
public class DebugInitVar {
	private String name;
	private int parameterMode;
	private int parameterType;
	private String parameterTypeName;
	/**
	 * Untyped because the value may be text, a LOB or a result set, so callers must check its kind
	 * before casting.
	 */
	private Object data;
	/**
	 * Starts true, so a new variable counts as valid until something marks it otherwise.
	 */
	private boolean valid = true;
	/**
	 * Stays false until the value is edited.
	 */
	private boolean valueChanged;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParameterMode() {
		return parameterMode;
	}

	public void setParameterMode(int parameterMode) {
		this.parameterMode = parameterMode;
	}

	public int getParameterType() {
		return parameterType;
	}

	public void setParameterType(int parameterType) {
		this.parameterType = parameterType;
	}

	public String getParameterTypeName() {
		return parameterTypeName;
	}

	public void setParameterTypeName(String parameterTypeName) {
		this.parameterTypeName = parameterTypeName;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValueChanged() {
		return valueChanged;
	}

	public void setValueChanged(boolean valueChanged) {
		this.valueChanged = valueChanged;
	}
}
