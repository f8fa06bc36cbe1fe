package com.norrolix.manager.model;

/**
 * A column of a partition key: its name and data type with size and scale.
 */
public class PartitionKey {
	private String name;
	private String type;
	/**
	 * Size and scale stay 0 when not set.
	 */
	private int size;
	private int scale;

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

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
