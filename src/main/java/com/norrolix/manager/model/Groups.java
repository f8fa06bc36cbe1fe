package com.norrolix.manager.model;

/**
 * Navigator folder of the groups of one policy.
 */
public class Groups extends DatabaseObject {
	private Policy policy;

	/**
	 * The policy is fixed at construction and has no setter.
	 */
	public Groups(Policy policy) {
		this.policy = policy;
	}

	public Policy getPolicy() {
		return policy;
	}
}
