/*
 * A DatabaseObject tied to a Policy and a parent id. getFullName joins the policy's full name, a
 * dot and the inherited full name, so policy must be set first.
 */
package com.norrolix.manager.model;

public class Group extends DatabaseObject {
	private Policy policy;
	private String parentId;

	public Policy getPolicy() {
		return policy;
	}
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFullName() {
		StringBuilder fullName = new StringBuilder(32);
		fullName.append(policy.getFullName());
		
		fullName.append(".");
		fullName.append(super.getFullName());
		return fullName.toString();
	}
}
