package com.norrolix.manager.model;

/**
 * A database user: the server's user type code of the user and whether the account is locked.
 */
public class User extends DatabaseObject {
	private int userType;
	private boolean locked;

	/**
	 * Copies the base fields, the user type and the locked flag.
	 */
	public void reset(User user) {
		// This overloads reset for a User, so a call through a DatabaseObject reference runs the
		// base reset and leaves userType and locked unchanged.
		super.reset(user);
		this.userType = user.userType;
		this.locked = user.locked;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
