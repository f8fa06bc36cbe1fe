/*
 * Holds one agent's settings on top of DatabaseObject: a type code taken from the three constants
 * below, a user-view flag and a list of AgentMail entries.
 */
package com.norrolix.manager.model;

import java.util.List;

public class Agent extends DatabaseObject {
	/** 0为SP代理 */
	public static final int AGENT_TYPE_SP = 0;
	/** 1为DBMS_SCHEDULER代理 */
	public static final int AGENT_TYPE_DBMS_SCHEDULER = 1;
	/** 2为DBMS_JOB代理 */
	public static final int AGENT_TYPE_DBMS_JOB = 2;
	private int type;
	private boolean isUserView;
	/**
	 * Null until setMailList is called, and the getter hands back the same list object that was
	 * stored.
	 */
	private List<AgentMail> mailList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUserView() {
		return isUserView;
	}

	public void setUserView(boolean isUserView) {
		this.isUserView = isUserView;
	}

	public List<AgentMail> getMailList() {
		return mailList;
	}

	public void setMailList(List<AgentMail> mailList) {
		this.mailList = mailList;
	}

}
