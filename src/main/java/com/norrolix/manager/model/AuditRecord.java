/*
 * Carries one audit record as string fields: the user, schema and object each by id and name, the
 * operation, a success flag, the statement text, a description, the client address and a
 * date-time. Every field has a plain getter and setter with no checks, so unset fields stay null.
 */
package com.norrolix.manager.model;

/**
 * One audit record.
 */
public class AuditRecord {
	private String userId;
	private String userName;
	private String schId;
	private String schName;
	private String objId;
	private String objName;
	private String operation;
	/**
	 * The success flag is a string rather than a boolean, and it holds whatever value the caller
	 * sets.
	 */
	private String succFlag;
	/**
	 * The statement text is kept as given, without trimming or a length limit here.
	 */
	private String sql;
	private String desc;
	private String ip;
	private String dateTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getSuccFlag() {
		return succFlag;
	}

	public void setSuccFlag(String succFlag) {
		this.succFlag = succFlag;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
