package com.norrolix.manager.model;

/**
 * An operator to notify: e-mail address and net send address.
 */
public class Operator extends DatabaseObject {
	private String email;
	/**
	 * Kept as text, with no format check.
	 */
	private String ipAddr;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
}
