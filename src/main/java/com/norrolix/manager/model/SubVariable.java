package com.norrolix.manager.model;

/**
 * A variable or cursor declared in a package, with its declared type.
 */
public class SubVariable extends PackageItem {
	/**
	 * The declared type as plain text; null until set.
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
