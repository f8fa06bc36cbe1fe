package com.norrolix.manager.model;

/**
 * A level of a label security policy.
 */
public class Level extends DatabaseObject {
	/**
	 * The policy this level belongs to.
	 */
	private Policy policy;

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
}
