package com.norrolix.manager.model;

/**
 * An encryption algorithm known to the server; type is its kind code as the server reports it.
 */
public class Cipher extends DatabaseObject {
	/**
	 * 0 until set.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
