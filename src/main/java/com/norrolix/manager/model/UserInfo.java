package com.norrolix.manager.model;

import com.norrolix.common.util.CryptFieldModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * *<p>
 * This class defines UserInfo which contains the attributes of new user and store these attributes.
 * </p>
 * 
 */
public class UserInfo implements Serializable {

	/** The Constant CON_UNSET. */
	public static final String CON_UNSET = "";
	
	/** The Constant RES_UNSET. */
	public static final String RES_UNSET = "";
	
	/** The Constant STR_DEF. */
	public static final String STR_DEF = "<--DEFAULT-->";
	
	/** The Constant STR_EMPTY. */
	public static final String STR_EMPTY = "";
	
	/** The Constant UNLIMITED. */
	public static final String UNLIMITED = "UNLIMITED";
	
	/** The Constant UNLIMITED_TEXT. */
	public static final String UNLIMITED_TEXT = "0";
	
	/** The Constant PP_UNSET. */
	public static final int PP_UNSET = -1;

	/** The read only. */
	// User
	private boolean readOnly = false;
	
	/** The Constant AUTH_TYPE_PASSWORD. */
	// Password
	public static final int AUTH_TYPE_PASSWORD = 1;
	
	/** The Constant AUTH_TYPE_EXTERNAL. */
	public static final int AUTH_TYPE_EXTERNAL = 2;
	
	/** The auth type. */
	private int authType = AUTH_TYPE_PASSWORD;
	
	/** The password. */
	private CryptFieldModel password = new CryptFieldModel(STR_EMPTY);// encrypt password
	
	/** The password expire. */
	private boolean passwordExpire = false;
	
	/** The password policy. */
	private int passwordPolicy = 0;
	
	/** The user encrypt password. */
	private CryptFieldModel userEncryptPassword = new CryptFieldModel(STR_EMPTY);
	
	/** The hash algorithm. */
	private String hashAlgorithm = STR_DEF;// hash algorithm
	
	/** The is hash algorithm with salt. */
	private boolean isHashAlgorithmWithSalt = true;// hash algorithm control
	
	/** The profile name. */
	// Password Policy
	private String profileName = STR_EMPTY;
	
	/** The space limit. */
	private String spaceLimit = STR_EMPTY;// INT
	
	/** The table space group. */
	private String tableSpaceGroup;
	
	/** The table space. */
	private String tableSpace = STR_DEF;// DEFAULT
	
	/** The index table space. */
	private String indexTableSpace = STR_DEF;// DEFAULT

	/** The session per user. */
	private String sessionPerUser = STR_EMPTY;// INT
	
	/** The global session per user. */
	private String globalSessionPerUser = STR_EMPTY;// INT
	
	/** The connect idle time. */
	private String connectIdleTime = STR_EMPTY;// INT
	
	/** The failed login attemps. */
	private String failedLoginAttemps = STR_EMPTY;// INT
	
	/** The password life time. */
	private String passwordLifeTime = STR_EMPTY;// INT
	
	/** The password reuse time. */
	private String passwordReuseTime = STR_EMPTY;// INT
	
	/** The password reuse max. */
	private String passwordReuseMax = STR_EMPTY;// INT
	
	/** The password lock time. */
	private String passwordLockTime = STR_EMPTY;// INT
	
	/** The password grace time. */
	private String passwordGraceTime = STR_EMPTY;// INT
	
	/** The inactive account time. */
	private String inactiveAccountTime = STR_EMPTY;// INT
	
	/** The connect time. */
	private String connectTime = STR_EMPTY;// INT
	
	/** The cpu per session. */
	private String cpuPerSession = STR_EMPTY;// INT
	
	/** The cpu per call. */
	private String cpuPerCall = STR_EMPTY;// INT
	
	/** The read per session. */
	private String readPerSession = STR_EMPTY;// INT
	
	/** The read per call. */
	private String readPerCall = STR_EMPTY;// INT
	
	/** The mem space. */
	private String memSpace = STR_EMPTY;// INT
	
	/** The Constant SEP_LIMIT. */
	public static final String SEP_LIMIT = "\\|";// customed seperator
	// network control
	/** The Constant SEP_DT. */
	public static final String SEP_DT = "\\&";

	/** The allow ip list. */
	private List<String> allowIpList = new ArrayList<String>();
	
	/** The un allow ip list. */
	private List<String> unAllowIpList = new ArrayList<String>();
	// time control - day time start time
	/** The allow dt list. */
	private List<String[]> allowDtList = new ArrayList<String[]>();
	
	/** The un allow dt list. */
	private List<String[]> unAllowDtList = new ArrayList<String[]>();
	// mac address control
	/** The mac allow. */
	private boolean macAllow = false;
	
	/** The mac str. */
	private String macStr = STR_EMPTY;

	/** The Constant QUOTA_TYPE_UNLIMITED. */
	public static int QUOTA_TYPE_UNLIMITED = 0;
	
	/** The Constant QUOTA_TYPE_LIMITED. */
	public static int QUOTA_TYPE_LIMITED = 1;
	
	/** The Constant QUOTA_TYPE_SEPARATELIMITED. */
	public static int QUOTA_TYPE_SEPARATELIMITED = 2;
	
	/** The ts quota type. */
	private int tsQuotaType = QUOTA_TYPE_UNLIMITED;
	
	/** The ts quota list. */
	private List<TableSpaceQuota> tsQuotaList = new ArrayList<TableSpaceQuota>();

	/**
	 * Checks if is read only.
	 *
	 * @return true, if is read only
	 */
	public boolean isReadOnly() {
		// Whether the form treats these settings as read-only is up to the callers; this class
		// only stores the flag.
		return readOnly;
	}

	/**
	 * Sets the read only.
	 *
	 * @param readOnly the new read only
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Gets the auth type.
	 *
	 * @return the auth type
	 */
	public int getAuthType() {
		return authType;
	}

	/**
	 * Sets the auth type.
	 *
	 * @param authType the new auth type
	 */
	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	public String getPassword() {
		// The plain value is kept inside a CryptFieldModel, so callers read and write a String
		// while the field object itself stays the same.
		return password.getFieldStr();
	}

	/**
	 * Sets the password.
	 *
	 * @param password the new password
	 */
	public void setPassword(String password) {
		// This updates the existing holder in place and never swaps it, so any reference to the
		// holder sees the new value.
		this.password.setFieldStr(password);
	}

	/**
	 * Checks if is password expire.
	 *
	 * @return true, if is password expire
	 */
	public boolean isPasswordExpire() {
		return passwordExpire;
	}

	/**
	 * Sets the password expire.
	 *
	 * @param passwordExpire the new password expire
	 */
	public void setPasswordExpire(boolean passwordExpire) {
		this.passwordExpire = passwordExpire;
	}

	/**
	 * Gets the password policy.
	 *
	 * @return the password policy
	 */
	public int getPasswordPolicy() {
		return passwordPolicy;
	}

	/**
	 * Sets the password policy.
	 *
	 * @param passwordPolicy the new password policy
	 */
	public void setPasswordPolicy(int passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	/**
	 * Gets the user encrypt password.
	 *
	 * @return the user encrypt password
	 */
	public String getUserEncryptPassword() {
		// This is stored in its own CryptFieldModel, separate from the login password, and is read
		// and written the same way.
		return userEncryptPassword.getFieldStr();
	}

	/**
	 * Sets the user encrypt password.
	 *
	 * @param userEncryptPassword the new user encrypt password
	 */
	public void setUserEncryptPassword(String userEncryptPassword) {
		this.userEncryptPassword.setFieldStr(userEncryptPassword);
	}

	/**
	 * Gets the hash algorithm.
	 *
	 * @return the hash algorithm
	 */
	public String getHashAlgorithm() {
		// The default is the STR_DEF marker, not an algorithm name, so callers must check for it
		// before using the value as a name.
		return hashAlgorithm;
	}

	/**
	 * Sets the hash algorithm.
	 *
	 * @param hashAlgorithm the new hash algorithm
	 */
	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 * Checks if is hash algorithm with salt.
	 *
	 * @return true, if is hash algorithm with salt
	 */
	public boolean isHashAlgorithmWithSalt() {
		return isHashAlgorithmWithSalt;
	}

	/**
	 * Sets the hash algorithm with salt.
	 *
	 * @param isHashAlgorithmWithSalt the new hash algorithm with salt
	 */
	public void setHashAlgorithmWithSalt(boolean isHashAlgorithmWithSalt) {
		this.isHashAlgorithmWithSalt = isHashAlgorithmWithSalt;
	}

	/**
	 * Gets the profile name.
	 *
	 * @return the profile name
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Sets the profile name.
	 *
	 * @param profileName the new profile name
	 */
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * Gets the space limit.
	 *
	 * @return the space limit
	 */
	public String getSpaceLimit() {
		// Like the other limits marked INT, this is kept as text. An empty string means the value
		// is unset.
		return spaceLimit;
	}

	/**
	 * Sets the space limit.
	 *
	 * @param spaceLimit the new space limit
	 */
	public void setSpaceLimit(String spaceLimit) {
		this.spaceLimit = spaceLimit;
	}

	/**
	 * Gets the table space group.
	 *
	 * @return the table space group
	 */
	public String getTableSpaceGroup() {
		// Unlike the tablespace fields, this one starts as null and not as STR_DEF, so callers
		// must check for null.
		return tableSpaceGroup;
	}

	/**
	 * Sets the table space group.
	 *
	 * @param tableSpaceGroup the new table space group
	 */
	public void setTableSpaceGroup(String tableSpaceGroup) {
		this.tableSpaceGroup = tableSpaceGroup;
	}

	/**
	 * Gets the table space.
	 *
	 * @return the table space
	 */
	public String getTableSpace() {
		// The default is the STR_DEF marker, not the name of a real tablespace.
		return tableSpace;
	}

	/**
	 * Sets the table space.
	 *
	 * @param tableSpace the new table space
	 */
	public void setTableSpace(String tableSpace) {
		this.tableSpace = tableSpace;
	}

	/**
	 * Gets the index table space.
	 *
	 * @return the index table space
	 */
	public String getIndexTableSpace() {
		return indexTableSpace;
	}

	/**
	 * Sets the index table space.
	 *
	 * @param indexTableSpace the new index table space
	 */
	public void setIndexTableSpace(String indexTableSpace) {
		this.indexTableSpace = indexTableSpace;
	}

	/**
	 * Gets the session per user.
	 *
	 * @return the session per user
	 */
	public String getSessionPerUser() {
		// The limit fields are Strings and the model does no number check, so any parsing happens
		// in the caller.
		return sessionPerUser;
	}

	/**
	 * Sets the session per user.
	 *
	 * @param sessionPerUser the new session per user
	 */
	public void setSessionPerUser(String sessionPerUser) {
		this.sessionPerUser = sessionPerUser;
	}

	/**
	 * Gets the global session per user.
	 *
	 * @return the global session per user
	 */
	public String getGlobalSessionPerUser() {
		return globalSessionPerUser;
	}

	/**
	 * Sets the global session per user.
	 *
	 * @param globalSessionPerUser the new global session per user
	 */
	public void setGlobalSessionPerUser(String globalSessionPerUser) {
		this.globalSessionPerUser = globalSessionPerUser;
	}

	/**
	 * Gets the connect idle time.
	 *
	 * @return the connect idle time
	 */
	public String getConnectIdleTime() {
		return connectIdleTime;
	}

	/**
	 * Sets the connect idle time.
	 *
	 * @param connectIdleTime the new connect idle time
	 */
	public void setConnectIdleTime(String connectIdleTime) {
		this.connectIdleTime = connectIdleTime;
	}

	/**
	 * Gets the failed login attemps.
	 *
	 * @return the failed login attemps
	 */
	public String getFailedLoginAttemps() {
		return failedLoginAttemps;
	}

	/**
	 * Sets the failed login attemps.
	 *
	 * @param failedLoginAttemps the new failed login attemps
	 */
	public void setFailedLoginAttemps(String failedLoginAttemps) {
		this.failedLoginAttemps = failedLoginAttemps;
	}

	/**
	 * Gets the password life time.
	 *
	 * @return the password life time
	 */
	public String getPasswordLifeTime() {
		return passwordLifeTime;
	}

	/**
	 * Sets the password life time.
	 *
	 * @param passwordLifeTime the new password life time
	 */
	public void setPasswordLifeTime(String passwordLifeTime) {
		this.passwordLifeTime = passwordLifeTime;
	}

	/**
	 * Gets the password reuse time.
	 *
	 * @return the password reuse time
	 */
	public String getPasswordReuseTime() {
		return passwordReuseTime;
	}

	/**
	 * Sets the password reuse time.
	 *
	 * @param passwordReuseTime the new password reuse time
	 */
	public void setPasswordReuseTime(String passwordReuseTime) {
		this.passwordReuseTime = passwordReuseTime;
	}

	/**
	 * Gets the password reuse max.
	 *
	 * @return the password reuse max
	 */
	public String getPasswordReuseMax() {
		return passwordReuseMax;
	}

	/**
	 * Sets the password reuse max.
	 *
	 * @param passwordReuseMax the new password reuse max
	 */
	public void setPasswordReuseMax(String passwordReuseMax) {
		this.passwordReuseMax = passwordReuseMax;
	}

	/**
	 * Gets the password lock time.
	 *
	 * @return the password lock time
	 */
	public String getPasswordLockTime() {
		return passwordLockTime;
	}

	/**
	 * Sets the password lock time.
	 *
	 * @param passwordLockTime the new password lock time
	 */
	public void setPasswordLockTime(String passwordLockTime) {
		this.passwordLockTime = passwordLockTime;
	}

	/**
	 * Gets the password grace time.
	 *
	 * @return the password grace time
	 */
	public String getPasswordGraceTime() {
		return passwordGraceTime;
	}

	/**
	 * Sets the password grace time.
	 *
	 * @param passwordGraceTime the new password grace time
	 */
	public void setPasswordGraceTime(String passwordGraceTime) {
		this.passwordGraceTime = passwordGraceTime;
	}

	/**
	 * Gets the allow ip list.
	 *
	 * @return the allow ip list
	 */
	public List<String> getAllowIpList() {
		// Returns the live list, so changes made by the caller change this object directly.
		return allowIpList;
	}

	/**
	 * Sets the allow ip list.
	 *
	 * @param allowIpList the new allow ip list
	 */
	public void setAllowIpList(List<String> allowIpList) {
		// Stores the given reference without copying it, and a null is accepted. clone() then
		// leaves the copy with a fresh empty list.
		this.allowIpList = allowIpList;
	}

	/**
	 * Gets the un allow ip list.
	 *
	 * @return the un allow ip list
	 */
	public List<String> getUnAllowIpList() {
		return unAllowIpList;
	}

	/**
	 * Sets the un allow ip list.
	 *
	 * @param unAllowIpList the new un allow ip list
	 */
	public void setUnAllowIpList(List<String> unAllowIpList) {
		this.unAllowIpList = unAllowIpList;
	}

	/**
	 * Gets the allow dt list.
	 *
	 * @return the allow dt list
	 */
	public List<String[]> getAllowDtList() {
		// Each entry is a String array. clone() copies it element by element, so every array in
		// the list must be non-null.
		return allowDtList;
	}

	/**
	 * Sets the allow dt list.
	 *
	 * @param allowDtList the new allow dt list
	 */
	public void setAllowDtList(List<String[]> allowDtList) {
		// Stores the given reference without copying it. A null array inside the list makes
		// clone() throw a NullPointerException.
		this.allowDtList = allowDtList;
	}

	/**
	 * Gets the un allow dt list.
	 *
	 * @return the un allow dt list
	 */
	public List<String[]> getUnAllowDtList() {
		return unAllowDtList;
	}

	/**
	 * Sets the un allow dt list.
	 *
	 * @param unAllowDtList the new un allow dt list
	 */
	public void setUnAllowDtList(List<String[]> unAllowDtList) {
		this.unAllowDtList = unAllowDtList;
	}

	/**
	 * Gets the inactive account time.
	 *
	 * @return the inactive account time
	 */
	public String getInactiveAccountTime() {
		return inactiveAccountTime;
	}

	/**
	 * Sets the inactive account time.
	 *
	 * @param inactiveAccountTime the new inactive account time
	 */
	public void setInactiveAccountTime(String inactiveAccountTime) {
		this.inactiveAccountTime = inactiveAccountTime;
	}

	/**
	 * Gets the connect time.
	 *
	 * @return the connect time
	 */
	public String getConnectTime() {
		return connectTime;
	}

	/**
	 * Sets the connect time.
	 *
	 * @param connectTime the new connect time
	 */
	public void setConnectTime(String connectTime) {
		this.connectTime = connectTime;
	}

	/**
	 * Gets the cpu per session.
	 *
	 * @return the cpu per session
	 */
	public String getCpuPerSession() {
		return cpuPerSession;
	}

	/**
	 * Sets the cpu per session.
	 *
	 * @param cpuPerSession the new cpu per session
	 */
	public void setCpuPerSession(String cpuPerSession) {
		this.cpuPerSession = cpuPerSession;
	}

	/**
	 * Gets the cpu per call.
	 *
	 * @return the cpu per call
	 */
	public String getCpuPerCall() {
		return cpuPerCall;
	}

	/**
	 * Sets the cpu per call.
	 *
	 * @param cpuPerCall the new cpu per call
	 */
	public void setCpuPerCall(String cpuPerCall) {
		this.cpuPerCall = cpuPerCall;
	}

	/**
	 * Gets the read per session.
	 *
	 * @return the read per session
	 */
	public String getReadPerSession() {
		return readPerSession;
	}

	/**
	 * Sets the read per session.
	 *
	 * @param readPerSession the new read per session
	 */
	public void setReadPerSession(String readPerSession) {
		this.readPerSession = readPerSession;
	}

	/**
	 * Gets the read per call.
	 *
	 * @return the read per call
	 */
	public String getReadPerCall() {
		return readPerCall;
	}

	/**
	 * Sets the read per call.
	 *
	 * @param readPerCall the new read per call
	 */
	public void setReadPerCall(String readPerCall) {
		this.readPerCall = readPerCall;
	}

	/**
	 * Gets the mem space.
	 *
	 * @return the mem space
	 */
	public String getMemSpace() {
		return memSpace;
	}

	/**
	 * Sets the mem space.
	 *
	 * @param memSpace the new mem space
	 */
	public void setMemSpace(String memSpace) {
		this.memSpace = memSpace;
	}

	/**
	 * Gets the ts quota type.
	 *
	 * @return the ts quota type
	 */
	public int getTsQuotaType() {
		// Expected to hold one of QUOTA_TYPE_UNLIMITED, QUOTA_TYPE_LIMITED or
		// QUOTA_TYPE_SEPARATELIMITED. Those fields are static but not final, so their values can
		// be changed at runtime.
		return tsQuotaType;
	}

	/**
	 * Sets the ts quota type.
	 *
	 * @param tsQuotaType the new ts quota type
	 */
	public void setTsQuotaType(int tsQuotaType) {
		this.tsQuotaType = tsQuotaType;
	}

	/**
	 * Gets the ts quota list.
	 *
	 * @return the ts quota list
	 */
	public List<TableSpaceQuota> getTsQuotaList() {
		// Returns the live list. clone() clones each entry, so the entries must be non-null.
		return tsQuotaList;
	}

	/**
	 * Sets the ts quota list.
	 *
	 * @param tsQuotaList the new ts quota list
	 */
	public void setTsQuotaList(List<TableSpaceQuota> tsQuotaList) {
		// Stores the given reference without copying it.
		this.tsQuotaList = tsQuotaList;
	}

	/**
	 * Makes a deep copy. Strings are copied into new instances, lists and arrays are rebuilt, and
	 * quotas are cloned. macAllow, macStr, hashAlgorithm, isHashAlgorithmWithSalt and
	 * passwordExpire are copied as well.
	 */
	@Override
	public Object clone() {
		UserInfo obj = new UserInfo();
		obj.authType = authType;
		obj.passwordExpire = passwordExpire;
		obj.hashAlgorithm = hashAlgorithm != null ? new String(hashAlgorithm) : null;
		obj.isHashAlgorithmWithSalt = isHashAlgorithmWithSalt;
		obj.macAllow = macAllow;
		obj.macStr = macStr != null ? new String(macStr) : null;
		// A null field stays null in the copy and is never turned into STR_EMPTY.
		obj.connectIdleTime = connectIdleTime != null ? new String(connectIdleTime) : null;
		obj.connectTime = connectTime != null ? new String(connectTime) : null;
		obj.inactiveAccountTime = inactiveAccountTime != null ? new String(inactiveAccountTime) : null;
		obj.cpuPerCall = cpuPerCall != null ? new String(cpuPerCall) : null;
		obj.cpuPerSession = cpuPerSession != null ? new String(cpuPerSession) : null;
		obj.failedLoginAttemps = failedLoginAttemps != null ? new String(failedLoginAttemps) : null;
		obj.memSpace = memSpace != null ? new String(memSpace) : null;
		// A null holder is replaced by an empty CryptFieldModel, so the copy never has a null
		// password holder.
		obj.password = password != null ? new CryptFieldModel(password.getFieldStr()) : new CryptFieldModel();
		obj.passwordGraceTime = passwordGraceTime != null ? new String(passwordGraceTime) : null;
		obj.passwordLifeTime = passwordLifeTime != null ? new String(passwordLifeTime) : null;
		obj.passwordLockTime = passwordLockTime != null ? new String(passwordLockTime) : null;
		obj.passwordPolicy = passwordPolicy;
		obj.passwordReuseMax = passwordReuseMax != null ? new String(passwordReuseMax) : null;
		obj.passwordReuseTime = passwordReuseTime != null ? new String(passwordReuseTime) : null;
		obj.readOnly = readOnly;
		obj.readPerCall = readPerCall != null ? new String(readPerCall) : null;
		obj.readPerSession = readPerSession != null ? new String(readPerSession) : null;
		obj.sessionPerUser = sessionPerUser != null ? new String(sessionPerUser) : null;
		obj.globalSessionPerUser = globalSessionPerUser != null ? new String(globalSessionPerUser) : null;
		obj.spaceLimit = spaceLimit != null ? new String(spaceLimit) : null;
		obj.tableSpaceGroup = tableSpaceGroup != null ? new String(tableSpaceGroup) : null;
		obj.tableSpace = tableSpace != null ? new String(tableSpace) : null;
		obj.indexTableSpace = indexTableSpace != null ? new String(indexTableSpace) : null;
		// Copies the plain value into a new holder, so changing one object's password does not
		// change the other's.
		obj.userEncryptPassword = userEncryptPassword != null ? new CryptFieldModel(userEncryptPassword.getFieldStr())
				: new CryptFieldModel();
		// allow & unallow Ip list
		if (allowIpList != null) {
			List<String> allowIpCloneList = new ArrayList<String>();
			for (String ip : allowIpList) {
				// A null entry is kept as null, so the copy has the same size and order as the
				// source.
				allowIpCloneList.add(ip != null ? new String(ip) : null);
			}
			obj.allowIpList = allowIpCloneList;
		}
		if (unAllowIpList != null) {
			List<String> unAllowIpCloneList = new ArrayList<String>();
			for (String ip : unAllowIpList) {
				unAllowIpCloneList.add(ip != null ? new String(ip) : null);
			}
			obj.unAllowIpList = unAllowIpCloneList;
		}
		// allow & unallow DateTime List
		if (allowDtList != null) {
			// Each array is copied and not shared, so editing a time range in the copy leaves the
			// original unchanged.
			List<String[]> allowDtCloneList = new ArrayList<String[]>();
			for (String[] dt : allowDtList) {
				// Throws a NullPointerException if the list holds a null array.
				String[] dtCopy = new String[dt.length];
				for (int i = 0; i < dt.length; i++) {
					dtCopy[i] = dt[i] != null ? new String(dt[i]) : null;
				}
				allowDtCloneList.add(dtCopy);
			}
			obj.allowDtList = allowDtCloneList;
		}
		if (unAllowDtList != null) {
			List<String[]> unAllowDtCloneList = new ArrayList<String[]>();
			for (String[] dt : unAllowDtList) {
				String[] dtCopy = new String[dt.length];
				for (int i = 0; i < dt.length; i++) {
					dtCopy[i] = dt[i] != null ? new String(dt[i]) : null;
				}
				unAllowDtCloneList.add(dtCopy);
			}
			obj.unAllowDtList = unAllowDtCloneList;
		}
		// profile name
		obj.profileName = profileName != null ? new String(profileName) : null;
		// ts quota related
		obj.tsQuotaType = tsQuotaType;
		// The quota type was copied just above. The list is rebuilt here, with each quota cloned,
		// so the copy does not share quota objects with the original.
		if (tsQuotaList != null) {
			List<TableSpaceQuota> tsQuotaCloneList = new ArrayList<TableSpaceQuota>();
			for (TableSpaceQuota tsQuota : tsQuotaList) {
				// A null entry throws a NullPointerException. Each result is cast to
				// TableSpaceQuota, so clone() must return that type.
				tsQuotaCloneList.add((TableSpaceQuota) tsQuota.clone());
			}
			obj.tsQuotaList = tsQuotaCloneList;

		}

		return obj;
	}

	/**
	 * Sets the mac allow.
	 *
	 * @param macAllow the new mac allow
	 */
	public void setMacAllow(boolean macAllow) {
		// clone() carries this flag over to the copy.
		this.macAllow = macAllow;
	}

	/**
	 * Checks if is mac allow.
	 *
	 * @return true, if is mac allow
	 */
	public boolean isMacAllow() {
		return macAllow;
	}

	/**
	 * Sets the mac str.
	 *
	 * @param macStr the new mac str
	 */
	public void setMacStr(String macStr) {
		// clone() carries this value over to the copy.
		this.macStr = macStr;
	}

	/**
	 * Gets the mac str.
	 *
	 * @return the mac str
	 */
	public String getMacStr() {
		return macStr;
	}
}
