package com.norrolix.manager.model;

/**
 * Navigator folder of the ranges of one policy.
 */
public class Ranges extends DatabaseObject {
	private Policy policy;

	/**
	 * The policy is fixed at construction and has no setter.
	 */
	public Ranges(Policy policy) {
		this.policy = policy;
	}

	public Policy getPolicy() {
		return policy;
	}
}
