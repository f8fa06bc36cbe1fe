package com.norrolix.manager.model;

/**
 * A database user; userType is the server's user type code (0 administrator, 1 auditor, 2 security officer, 3 ordinary user).
 */
public class User extends DatabaseObject {
	private int userType = 3;
	private boolean locked;

	/**
	 * Copies the base fields, the user type and the locked flag.
	 */
	public void reset(User user) {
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
