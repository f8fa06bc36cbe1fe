/*
 * Holds one row of lock information, with each value stored and returned unchanged through its
 * getter and setter.
 */
package com.norrolix.manager.model;

/**
 * A lock held on an object: the holding session, its user and process, and the lock type and mode.
 */
public class LockedObject {
	/**
	 * A long, so session numbers beyond int range fit; a row that is never filled reads as session
	 * 0.
	 */
	private long sessionId;
	private String userName;
	private String osUserName;
	private String process;
	/**
	 * The lock type and mode are kept as text as supplied, with no mapping to codes here.
	 */
	private String lockedType;
	private String lockedMode;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOsUserName() {
		return osUserName;
	}

	public void setOsUserName(String osUserName) {
		this.osUserName = osUserName;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getLockedType() {
		return lockedType;
	}

	public void setLockedType(String lockedType) {
		this.lockedType = lockedType;
	}

	public String getLockedMode() {
		return lockedMode;
	}

	public void setLockedMode(String lockedMode) {
		this.lockedMode = lockedMode;
	}
}
