package com.norrolix.manager.model;

/**
 * *<p>
 * This class defines UserGroup which associate one or more users with the group.
 * </p>
 * 
 */
public class UserGroup extends DatabaseObject {
	/**
	 * Adds no state of its own, so resetting a group copies only what the base class copies.
	 */
	@Override
	public void reset(DatabaseObject dbobj) {
		super.reset(dbobj);

	}

}
