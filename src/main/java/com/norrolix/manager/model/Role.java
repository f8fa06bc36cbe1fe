package com.norrolix.manager.model;

/**
 * A database role; userType is the type code of the users it is meant for, as for User.
 */
public class Role extends DatabaseObject {
	private int userType = 3;

	/**
	 * Copies the base fields and the user type.
	 */
	public void reset(Role role) {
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
