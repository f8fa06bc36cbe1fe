/*
 * Holds the settings of one replication entry as plain mutable state: its owning group, a
 * description, the MInstance and SInstance names with their timeouts, an overall timeout, an
 * archive path, and an optional timer with an on/off flag. Values are stored exactly as set, with
 * no validation. Every timeout is kept as a string. Callers copy an entry through clone and read
 * the group's name through getGroupName.
 */
package com.norrolix.manager.model;

public class Replication extends DatabaseObject implements Cloneable{

	private ReplicationGroup group;

	private String repDesc;
	private String repTimeOut;
	private String MInstance;
	private String MInstanceTimeOut;
	private String SInstance;
	private String SInstanceTimeOut;
    private String archPath;
	
    /**
     * 定时器
     */
    private Timer timer;
    
    /**
     * 是否启用定时器
     */
    private boolean enableTime;

    /**
     * Marker for an unset timeout, held as the string "-1" to match the string-typed timeout
     * fields. No field here is initialised to it, so the timeouts start as null.
     */
    public static final String TIME_OUT_UNDEFINED = "-1";
    
	public ReplicationGroup getGroup() {
		return group;
	}

	public void setGroup(ReplicationGroup group) {
		this.group = group;
	}

	public String getGroupName() {
		// Without a group the name comes back as an empty string rather than null, so callers can
		// compare it without a null check.
		if (group != null) {
			return trimToEmpty(group.getName());
		}
		return "";
	}

	public String getRepDesc() {
		return repDesc;
	}

	public void setRepDesc(String repDesc) {
		this.repDesc = repDesc;
	}

	public String getMInstance() {
		return MInstance;
	}

	public void setMInstance(String mInstance) {
		MInstance = mInstance;
	}

	public String getSInstance() {
		return SInstance;
	}

	public void setSInstance(String sInstance) {
		SInstance = sInstance;
	}

	public String getArchPath() {
		return archPath;
	}

	public void setArchPath(String archPath) {
		this.archPath = archPath;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public String getRepTimeOut() {
		return repTimeOut;
	}

	public void setRepTimeOut(String repTimeOut) {
		this.repTimeOut = repTimeOut;
	}

	public String getMInstanceTimeOut() {
		return MInstanceTimeOut;
	}

	public void setMInstanceTimeOut(String mInstanceTimeOut) {
		MInstanceTimeOut = mInstanceTimeOut;
	}

	public String getSInstanceTimeOut() {
		return SInstanceTimeOut;
	}

	public void setSInstanceTimeOut(String sInstanceTimeOut) {
		SInstanceTimeOut = sInstanceTimeOut;
	}

	/**
	 * Delegates to super.clone and casts the result. If that throws CloneNotSupportedException,
	 * the exception is caught and ignored and null is returned.
	 */
	@Override
	public Object clone() {
		Replication obj = null;
		try {
			obj = (Replication) super.clone();
		} catch (CloneNotSupportedException ex) {

		}
		return obj;
	}

	public boolean isEnableTime() {
		return enableTime;
	}

	public void setEnableTime(boolean enableTime) {
		this.enableTime = enableTime;
	}
}
