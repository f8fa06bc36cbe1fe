package com.norrolix.manager.model;

/**
 * Navigator folder of the labels of one policy.
 */
public class Labels extends DatabaseObject {
	private Policy policy;

	/**
	 * The policy is fixed at construction and has no setter.
	 */
	public Labels(Policy policy) {
		this.policy = policy;
	}

	public Policy getPolicy() {
		return policy;
	}
}
