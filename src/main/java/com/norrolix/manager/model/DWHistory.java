/*
 * Holds one history entry as three strings, each stored and returned unchanged by its setter and
 * getter.
 */
package com.norrolix.manager.model;

/**
 * One entry of the data watch history.
 */
public class DWHistory {
	private String groupName;
	/**
	 * The time is kept as plain text; nothing here parses or checks its format.
	 */
	private String time;
	private String info;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
