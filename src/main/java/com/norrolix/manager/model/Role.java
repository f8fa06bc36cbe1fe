package com.norrolix.manager.model;

/**
 * A database role and the user type code it belongs to, as for User.
 */
public class Role extends DatabaseObject {
	private int userType;

	/**
	 * Copies the base fields and the user type.
	 */
	public void reset(Role role) {
		// The inherited fields come from the base reset, and only userType is added.
		super.reset(role);
		this.userType = role.userType;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
