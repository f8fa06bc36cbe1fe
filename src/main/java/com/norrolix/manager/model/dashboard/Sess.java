/*
 * Carries one server session, as the dashboard lists it, as a plain mutable bean: a numeric id,
 * the state, the user and client details as text, and the auto-commit flag. Until their setters
 * run, the fields hold 0, null and false.
 */
package com.norrolix.manager.model.dashboard;

/**
 * A session of the server as the dashboard lists it.
 */
public class Sess {
	/**
	 * The id is a long, so session numbers beyond the int range fit.
	 */
	private long id;
	private String state;
	private String userName;
	/**
	 * The creation time is kept as a string, so no date parsing or time-zone handling happens
	 * here.
	 */
	private String createTime;
	private String clientIp;
	private String clientType;
	/**
	 * A primitive boolean, so a session whose auto-commit state was never set reads as false.
	 */
	private boolean autoCommit;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
}
