package com.norrolix.manager.model;

/**
 * *<p>
 * This class defines UserPolicy which describe the privilege about row level
 * security.
 * </p>
 * 
 */
public class UserPolicy extends DatabaseObject {
	
	/** The user. */
	private User user;
	
	/** The policy. */
	private Policy policy;
	
	/** The max level. */
	private String maxLevel;
	
	/** The min level. */
	private String minLevel;
	
	/** The def level. */
	private String defLevel;
	
	/** The row level. */
	private String rowLevel;

	// enum privilege of POLICY
	/** The Constant POLICY_PRIV_READ. */
	public static final int POLICY_PRIV_READ = 0x01;
	
	/** The Constant POLICY_PRIV_FULL. */
	public static final int POLICY_PRIV_FULL = 0x02;
	
	/** The Constant POLICY_PRIV_WRITE_UP. */
	public static final int POLICY_PRIV_WRITE_UP = 0x04;
	
	/** The Constant POLICY_PRIV_WRITE_DOWN. */
	public static final int POLICY_PRIV_WRITE_DOWN = 0x08;
	
	/** The Constant POLICY_PRIV_WRITE_ACROSS. */
	public static final int POLICY_PRIV_WRITE_ACROSS = 0x10;
	
	/** The Constant POLICY_PRIV_READ_STR. */
	public static final String POLICY_PRIV_READ_STR = "READ";
	
	/** The Constant POLICY_PRIV_FULL_STR. */
	public static final String POLICY_PRIV_FULL_STR = "FULL";
	
	/** The Constant POLICY_PRIV_WRITE_UP_STR. */
	public static final String POLICY_PRIV_WRITE_UP_STR = "WRITEUP";
	
	/** The Constant POLICY_PRIV_WRITE_DOWN_STR. */
	public static final String POLICY_PRIV_WRITE_DOWN_STR = "WRITEDOWN";
	
	/** The Constant POLICY_PRIV_WRITE_ACROSS_STR. */
	public static final String POLICY_PRIV_WRITE_ACROSS_STR = "WRITEACROSS";

	// privilege
	/** The priv. */
	private int priv = 0x00;

	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public User getUser() {

		return user;
	}

	/**
	 * Sets the user.
	 *
	 * @param user the new user
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Gets the policy.
	 *
	 * @return the policy
	 */
	public Policy getPolicy() {
		return policy;
	}

	/**
	 * Sets the policy.
	 *
	 * @param policy the new policy
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	/**
	 * Gets the max level.
	 *
	 * @return the max level
	 */
	public String getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Sets the max level.
	 *
	 * @param maxLevel the new max level
	 */
	public void setMaxLevel(String maxLevel) {
		this.maxLevel = maxLevel;
	}

	/**
	 * Gets the min level.
	 *
	 * @return the min level
	 */
	public String getMinLevel() {
		return minLevel;
	}

	/**
	 * Sets the min level.
	 *
	 * @param minLevel the new min level
	 */
	public void setMinLevel(String minLevel) {
		this.minLevel = minLevel;
	}

	/**
	 * Gets the def level.
	 *
	 * @return the def level
	 */
	public String getDefLevel() {
		return defLevel;
	}

	/**
	 * Sets the def level.
	 *
	 * @param defLevel the new def level
	 */
	public void setDefLevel(String defLevel) {
		this.defLevel = defLevel;
	}

	/**
	 * Gets the row level.
	 *
	 * @return the row level
	 */
	public String getRowLevel() {
		return rowLevel;
	}

	/**
	 * Sets the row level.
	 *
	 * @param rowLevel the new row level
	 */
	public void setRowLevel(String rowLevel) {
		this.rowLevel = rowLevel;
	}

	/**
	 * Gets the priv.
	 *
	 * @return the priv
	 */
	public int getPriv() {
		// This is a bit mask of the POLICY_PRIV_* flags and can hold several of them at once. 0
		// means no privilege.
		return priv;
	}

	/**
	 * Sets the priv.
	 *
	 * @param priv the new priv
	 */
	public void setPriv(int priv) {
		this.priv = priv;
	}

	/**
	 * Gets the policy priv str.
	 *
	 * @param priv the priv
	 * @return the policy priv str
	 */
	public final static String getPolicyPrivStr(int priv) {
		// Builds a comma-separated list in the fixed order READ, FULL, WRITEUP, WRITEDOWN,
		// WRITEACROSS, whatever order the bits were set in. For example, 0x05 gives "READ,WRITEUP"
		// and 0x1F gives all five names.
		StringBuilder privStr = new StringBuilder(32);
		// Bits outside 0x1F are ignored. A value of 0 gives an empty string.
		if ((priv & POLICY_PRIV_READ) != 0)
			privStr.append(POLICY_PRIV_READ_STR + ",");
		if ((priv & POLICY_PRIV_FULL) != 0)
			privStr.append(POLICY_PRIV_FULL_STR + ",");
		if ((priv & POLICY_PRIV_WRITE_UP) != 0)
			privStr.append(POLICY_PRIV_WRITE_UP_STR + ",");
		if ((priv & POLICY_PRIV_WRITE_DOWN) != 0)
			privStr.append(POLICY_PRIV_WRITE_DOWN_STR + ",");
		if ((priv & POLICY_PRIV_WRITE_ACROSS) != 0)
			privStr.append(POLICY_PRIV_WRITE_ACROSS_STR + ",");
		// Every name is appended with a trailing comma, so only the last one needs removing. The
		// check avoids deleting from an empty builder.
		if (privStr.lastIndexOf(",") != -1)
			privStr.deleteCharAt(privStr.length() - 1);
		return privStr.toString();
	}
}
