/*
 * Holds one login entry of the access history as plain string fields, each with a getter and
 * setter and with no checks or conversion.
 */
package com.norrolix.manager.model;

/**
 * One login of the access history.
 */
public class AccessHistory {
	private String loginId;
	private String loginName;
	/**
	 * The address and the date-time are kept as strings exactly as set; nothing here parses them.
	 */
	private String accIP;
	private String accDT;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getAccIP() {
		return accIP;
	}

	public void setAccIP(String accIP) {
		this.accIP = accIP;
	}

	public String getAccDT() {
		return accDT;
	}

	public void setAccDT(String accDT) {
		this.accDT = accDT;
	}
}
