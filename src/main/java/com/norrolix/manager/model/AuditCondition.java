package com.norrolix.manager.model;

/**
 * An audit option by name, with the outcomes to audit: all, successful or failed executions.
 */
public class AuditCondition {
	private String name;
	private boolean all;
	private boolean succ;
	private boolean fail;

	/**
	 * Only the name is fixed; the three flags start false and are independent, so all may be set
	 * together with succ or fail.
	 */
	public AuditCondition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}

	public boolean isSucc() {
		return succ;
	}

	public void setSucc(boolean succ) {
		this.succ = succ;
	}

	public boolean isFail() {
		return fail;
	}

	public void setFail(boolean fail) {
		this.fail = fail;
	}
}
