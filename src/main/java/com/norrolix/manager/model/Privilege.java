package com.norrolix.manager.model;

/**
 * A privilege in a grant table: its id and name, the user, role or object it concerns, whether it is granted (beGrant) and whether with grant option (canGrant).
 */
public class Privilege implements Cloneable {
	private String id;
	private String privName;
	private String userName;
	private String roleName;
	private String objectName;
	private boolean beGrant;
	private boolean canGrant;
	private int privActionType;

	/**
	 * Whether the privilege concerns users, profiles or the data dictionary, e.g. CREATE USER,
	 * DROP PROFILE, SELECT ANY DICTIONARY.
	 */
	public boolean isUserOrProfileOrDictionary() {
		// Each check looks only at the last word, so several object words are tried in turn.
		return isOnObject("USER") || isOnObject("PROFILE") || isOnObject("DICTIONARY");
	}

	/** Whether the privilege is on roles, e.g. CREATE ROLE. */
	public boolean isRole() {
		return isOnObject("ROLE");
	}

	/** Whether the privilege is on jobs, e.g. ADMIN JOB. */
	public boolean isJob() {
		return isOnObject("JOB");
	}

	/** Whether the privilege is on replication, e.g. CREATE REPLICATE. */
	public boolean isReplicate() {
		return isOnObject("REPLICATE");
	}

	/** Whether the privilege is on replay, e.g. ADMIN REPLAY. */
	public boolean isReplay() {
		return isOnObject("REPLAY");
	}

	/** Whether the privilege is on buffers, e.g. ADMIN BUFFER. */
	public boolean isBuffer() {
		return isOnObject("BUFFER");
	}

	/**
	 * Whether the last word of the privilege name is the given object word, ignoring case.
	 */
	private boolean isOnObject(String objectWord) {
		// A privilege without a name is on no object.
		if (privName == null) {
			return false;
		}
		// Trimmed and split on runs of whitespace, so " CREATE   USER " gives [CREATE, USER]. A
		// blank name gives [""], which matches no word.
		String[] words = privName.trim().split("\\s+");
		// Whole-word match, so "CREATE ROLE" is on ROLE but a name ending in "ROLES" is not.
		return words[words.length - 1].equalsIgnoreCase(objectWord);
	}

	/**
	 * A copy with the same values.
	 */
	@Override
	public Privilege clone() {
		try {
			// Field-by-field copy. The fields are Strings, booleans and an int, so the copy shares
			// nothing that can change.
			return (Privilege) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable. It is wrapped as unchecked so
			// clone need not declare it.
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrivName() {
		return privName;
	}

	public void setPrivName(String privName) {
		this.privName = privName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public boolean isBeGrant() {
		return beGrant;
	}

	public void setBeGrant(boolean beGrant) {
		this.beGrant = beGrant;
	}

	public boolean isCanGrant() {
		return canGrant;
	}

	public void setCanGrant(boolean canGrant) {
		this.canGrant = canGrant;
	}

	public int getPrivActionType() {
		return privActionType;
	}

	public void setPrivActionType(int privActionType) {
		this.privActionType = privActionType;
	}
}
