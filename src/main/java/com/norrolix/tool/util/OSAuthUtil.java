package com.norrolix.tool.util;

/**
 * The user types an operating-system authenticated login can take, and the name of the OS user
 * running the tool.
 */
public class OSAuthUtil {

	/** Names of the OS-authentication user types, by type index. */
	public static final String[] OS_AUTH_USER_TYPES = { "DBA", "SSO", "AUDITOR" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private OSAuthUtil() {
	}

	/** The name of the type; the first type for an index out of range. */
	public static String getOsAuthUserTypeStr(int osAuthUserType) {
		if (osAuthUserType < 0 || osAuthUserType >= OS_AUTH_USER_TYPES.length) {
			// An index out of range falls back to DBA, so this never throws.
			return OS_AUTH_USER_TYPES[0];
		}
		return OS_AUTH_USER_TYPES[osAuthUserType];
	}

	/** The index of the named type; 0 when the name is not a type. */
	public static int getOsAuthUserType(String name) {
		for (int i = 0; i < OS_AUTH_USER_TYPES.length; i++) {
			// The match ignores case; a null or unknown name matches nothing and gives 0 (DBA).
			if (OS_AUTH_USER_TYPES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}

	public static String getCurrentOSUserName() {
		// Returns an empty string when the property is unset.
		return System.getProperty("user.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
