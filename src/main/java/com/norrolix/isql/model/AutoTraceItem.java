package com.norrolix.isql.model;

/**
 * A statistic of the auto trace of a statement: its name and the information shown for it.
 */
public class AutoTraceItem {
	/**
	 * Both fields are set once in the constructor, and there are no setters.
	 */
	private String name;
	private String info;

	public AutoTraceItem(String name, String info) {
		this.name = name;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
