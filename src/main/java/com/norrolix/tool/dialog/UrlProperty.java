package com.norrolix.tool.dialog;

/**
 * One connection URL property: name and value, as edited in the connect form.
 */
public class UrlProperty {

	/**
	 * The name may be null or empty; getProperties skips such rows.
	 */
	private String name;

	private String value;

	public UrlProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
