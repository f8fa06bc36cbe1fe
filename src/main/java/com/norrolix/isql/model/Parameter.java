/*
 * Plain mutable holder of one parameter's description and its bound value. No field is checked or
 * derived, and each keeps its Java default (null, 0 or false) until its setter is called.
 */
package com.norrolix.isql.model;

/**
 * A parameter of a statement to run, as the driver's parameter metadata describes it, with the value the user gives (text, a file LOB or null).
 */
public class Parameter {
	private String name;
	/**
	 * Mode, type and nullable are raw int codes stored as given. Zero is also the value left when
	 * the metadata was never set, so it cannot be told apart from a real zero code.
	 */
	private int parameterMode;
	private int parameterType;
	private String parameterTypeName;
	private String parameterClassName;
	private int precision;
	private int scale;
	private int nullable;
	private boolean signed;
	/**
	 * Held as Object because it may be text, a file LOB or null, so a reader must check its
	 * runtime type before using it.
	 */
	private Object value;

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

	public String getParameterClassName() {
		return parameterClassName;
	}

	public void setParameterClassName(String parameterClassName) {
		this.parameterClassName = parameterClassName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
