package com.norrolix.manager.model;

/**
 * A parameter of a procedure or function declared in a package; ret marks a function's return value.
 */
public class SubParameter extends DatabaseObject {
	/**
	 * The declared type as plain text; nothing here checks or parses it.
	 */
	private String type;
	private boolean ret;
	/**
	 * The declaring procedure or function; null until set, so callers must check before using it.
	 */
	private SubProcedure procedure;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public SubProcedure getProcedure() {
		return procedure;
	}

	public void setProcedure(SubProcedure procedure) {
		this.procedure = procedure;
	}
}
