package com.norrolix.manager.model;

import java.util.List;

/**
 * Filter of the audit record browser: user names, client addresses, time ranges ({start, end}) and the outcome.
 */
public class AuditRecordQueryCondition {
	private List<String> userNames;
	private List<String> ipList;
	/**
	 * Each entry is a two-element array: start, then end.
	 */
	private List<String[]> dtList;
	/**
	 * Lists and result stay null until set; the list is kept as given, not copied.
	 */
	private String result;

	public List<String> getUserNames() {
		return userNames;
	}

	public void setUserNames(List<String> userNames) {
		this.userNames = userNames;
	}

	public List<String> getIpList() {
		return ipList;
	}

	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}

	public List<String[]> getDtList() {
		return dtList;
	}

	public void setDtList(List<String[]> dtList) {
		this.dtList = dtList;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
