package com.norrolix.isql.model;

/**
 * An auto-replace entry of the SQL editor: typing the key puts the value in its place.
 */
public class AutoReplaceItem {
	/**
	 * The key is the text whose typing triggers the replacement. desc only labels the entry.
	 */
	private String key;
	private String value;
	private String desc;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
