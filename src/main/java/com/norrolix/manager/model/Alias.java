package com.norrolix.manager.model;

/**
 * A data type alias: the base data type with its size and scale.
 */
public class Alias extends DatabaseObject {
	private String baseDataType;
	/**
	 * Size and scale are text, so an unset one stays null rather than zero.
	 */
	private String size;
	private String scale;

	public String getBaseDataType() {
		return baseDataType;
	}

	public void setBaseDataType(String baseDataType) {
		this.baseDataType = baseDataType;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}
}
