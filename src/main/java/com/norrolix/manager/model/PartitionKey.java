package com.norrolix.manager.model;

/**
 * A column of a partition key: its name and data type with size and scale (null when not given).
 */
public class PartitionKey {
	private String name;
	private String type;
	private Integer size;
	private Integer scale;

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

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}
}
