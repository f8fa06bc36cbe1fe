package com.norrolix.manager.dialog;

/**
 * A text item with the integer key it stands for.
 */
public class ItemWithKey {
	/**
	 * Neither field changes after construction; value is the shown text.
	 */
	private int key;
	private String value;

	public ItemWithKey(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
