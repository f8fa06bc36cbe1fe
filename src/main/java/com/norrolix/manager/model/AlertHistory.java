/*
 * Carries one raised alert as flat string fields: the alert name, event type and subtype, an error
 * code, the database, schema and object it concerns, a user and grant name, and the operating user
 * and time. Each field has a plain getter and setter. Nothing is validated, derived or defaulted,
 * so unset fields read as null.
 */
package com.norrolix.manager.model;

/**
 * One raised alert of the alert history.
 */
public class AlertHistory {
	private String id;
	private String alertName;
	private String eventType;
	private String subType;
	/**
	 * The error code is kept as text, and nothing here requires a value.
	 */
	private String errCode;
	private String dbName;
	private String schName;
	private String objName;
	private String objType;
	private String userName;
	private String grantName;
	private String opUser;
	/**
	 * The operation time is a string as given; no format is enforced here.
	 */
	private String opTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlertName() {
		return alertName;
	}

	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGrantName() {
		return grantName;
	}

	public void setGrantName(String grantName) {
		this.grantName = grantName;
	}

	public String getOpUser() {
		return opUser;
	}

	public void setOpUser(String opUser) {
		this.opUser = opUser;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}
}
