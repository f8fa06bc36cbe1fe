package com.norrolix.isql.model;

/**
 * An imported folder of scripts in the script manager: its display name and its path.
 */
public class ExtGroup {
	private String name;
	private String path;

	/**
	 * Leaves name and path null until the setters fill them.
	 */
	public ExtGroup() {
	}

	public ExtGroup(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
