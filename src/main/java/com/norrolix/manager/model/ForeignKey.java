/*
 * A Key built with type code 2 that adds update and delete action codes and an enable-index flag.
 */
package com.norrolix.manager.model;

public class ForeignKey extends Key {
	/**
	 * Action codes are not in order: CASCADE is 0, SET_NULL 2, NO_ACTION 3 and SET_DEFAULT 4, with
	 * 1 unused. Both actions default to NO_ACTION.
	 */
	public static final int NO_ACTION = 3;
	public static final int CASCADE = 0;
	public static final int SET_NULL = 2;
	public static final int SET_DEFAULT = 4;
	
	private int updateAction = NO_ACTION;
	private int deleteAction = NO_ACTION;
	private boolean enableIndex = false;

	public ForeignKey() {
		// key type code for a foreign key
		super(2);
	}

	public int getDeleteAction() {
		return deleteAction;
	}
	public void setDeleteAction(int deleteAction) {
		this.deleteAction = deleteAction;
	}
	/**
	 * True for any action but NO_ACTION; for example CASCADE (0) gives true. isUpdateRef works the
	 * same way.
	 */
	public boolean isDeleteRef() {
		return (deleteAction != NO_ACTION);
	}

	public int getUpdateAction() {
		return updateAction;
	}
	public void setUpdateAction(int updateAction) {
		this.updateAction = updateAction;
	}
	public boolean isUpdateRef() {
		return (updateAction != NO_ACTION);
	}
	public void setEnableIndex(boolean enableIndex) {
		this.enableIndex = enableIndex;
	}
	public boolean isEnableIndex() {
		return enableIndex;
	}
}
