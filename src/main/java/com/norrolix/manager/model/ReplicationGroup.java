package com.norrolix.manager.model;

/**
 * A replication group with its description.
 */
public class ReplicationGroup extends DatabaseObject {
	/**
	 * Free text, null until set.
	 */
	private String desc;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
