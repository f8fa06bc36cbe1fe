package com.norrolix.manager.model;

/**
 * A range (compartment) of a label security policy.
 */
public class Range extends DatabaseObject {
	/**
	 * The policy this range belongs to.
	 */
	private Policy policy;

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
}
