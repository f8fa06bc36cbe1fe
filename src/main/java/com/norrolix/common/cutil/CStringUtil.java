package com.norrolix.common.cutil;

import com.norrolix.common.util.StringUtil;

/**
 * String checks of names typed by the user (identifiers, passwords) and the plain string helpers.
 */
public class CStringUtil {

	private static final String SPECIAL_CHARS = "~!@#$%^&*()-+=[]{}|\\;:'\",.<>/?`";

	private CStringUtil() {
	}

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtil.isNotEmpty(str);
	}

	public static boolean equals(String str1, String str2) {
		return StringUtil.equals(str1, str2);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return StringUtil.equalsIgnoreCase(str1, str2);
	}

	public static String trimToEmpty(String str) {
		return StringUtil.trimToEmpty(str);
	}

	public static String join(Object[] values, String separator) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0 && separator != null) {
				sb.append(separator);
			}
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/** True when the text holds one of the punctuation characters or a blank. */
	public static boolean containSpecialChar(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (SPECIAL_CHARS.indexOf(c) >= 0 || Character.isWhitespace(c)) {
				return true;
			}
		}
		return false;
	}

	/** True for a non-empty text of upper-case letters A-Z, digits and underscores only. */
	public static boolean containOnlyUpperCaseAndDigit(String str) {
		if (StringUtil.isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')) {
				return false;
			}
		}
		return true;
	}
}
