/*
 * Holds one replication fault record as five text fields that are set and read through plain
 * accessors. Nothing is validated or derived, and the class does not extend DatabaseObject, so it
 * has no base fields and no reset.
 */
package com.norrolix.manager.model;

/**
 * One fault of the replication history.
 */
public class ReplicationFaultHistory {
	private String groupName;
	private String objName;
	private String faultType;
	/**
	 * Start and end times are kept as the text supplied, so nothing here orders faults by time or
	 * checks that the end comes after the start.
	 */
	private String startTime;
	private String endTime;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getFaultType() {
		return faultType;
	}

	public void setFaultType(String faultType) {
		this.faultType = faultType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
