package com.norrolix.manager.model;

/**
 * Navigator folder of the levels of one policy.
 */
public class Levels extends DatabaseObject {
	private Policy policy;

	/**
	 * The policy is fixed at construction and has no setter.
	 */
	public Levels(Policy policy) {
		this.policy = policy;
	}

	public Policy getPolicy() {
		return policy;
	}
}
