/*
 * Wraps a user or a role with a type code; the name accessors read from the user when it is
 * non-null, otherwise from the role.
 */
package com.norrolix.manager.model;

/**
 * *<p>
 * This class defines UserRole which wraps either a user or a role.
 * </p>
 * 
 */

public class UserRole {

	public static final int TYPE_USER = 1;
	public static final int TYPE_ROLE = 2;

	private int type = TYPE_USER;
	private User user;
	private Role role;

	public UserRole(int type, User user, Role role) {
		this.type = type;
		this.user = user;
		this.role = role;

	}

	public int getType() {
		return type;
	}

	public User getUser() {
		return user;
	}

	public Role getRole() {
		return role;
	}

	/**
	 * Chooses by the user being non-null, not by type, so a set user wins even when type is
	 * TYPE_ROLE.
	 */
	public String getName() {
		if (user != null) {
			return user.getName();
		} else
			return role.getName();
	}

	public String getFullName() {
		if (user != null) {
			return user.getFullName();
		} else
			return role.getFullName();
	}

}
