/*
 * Extends DatabaseObject with an expression list string, a site string and a comparison type that
 * starts at ROPT_LESS_THAN. setRoptType stores any int without checking it against the two
 * constants.
 */
package com.norrolix.manager.model;

public class Distribute extends DatabaseObject {
	
	private String expListStr;
	
	public static final int ROPT_LESS_THAN = 0;
	public static final int ROPT_EQL_OR_LESS_THAN = 1;
	private int roptType = 0; //0:小于 1:小于等于
	
	private String site;

	public String getExpListStr() {
		return expListStr;
	}

	public void setExpListStr(String expListStr) {
		this.expListStr = expListStr;
	}

	public int getRoptType() {
		return roptType;
	}

	public void setRoptType(int roptType) {
		this.roptType = roptType;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
	
	
}
