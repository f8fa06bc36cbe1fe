/*
 * Serializable record that pairs an operation name with two switches, one for email and one for
 * network-packet notices.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class AlertNotify implements Serializable {
	/** 操作类型 */
	private String optName;
	/** 是否发送邮件 */
	private boolean enableEmail;
	/** 是否发送网络包 */
	private boolean enableNetSend;

	public AlertNotify() {

	}

	/**
	 * Both switches start off, the same as the no-argument constructor leaves them, while optName
	 * stays null there.
	 */
	public AlertNotify(String optName) {
		this.optName = optName;
		this.enableEmail = false;
		this.enableNetSend = false;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public boolean isEnableEmail() {
		return enableEmail;
	}

	public void setEnableEmail(boolean enableEmail) {
		this.enableEmail = enableEmail;
	}

	public boolean isEnableNetSend() {
		return enableNetSend;
	}

	public void setEnableNetSend(boolean enableNetSend) {
		this.enableNetSend = enableNetSend;
	}

}
