package com.norrolix.common.sql.assistant.prompt;

/**
 * Constants of the content assist.
 */
public class CPromptUtil {
	/** Typing one of these opens the proposals: the dot of a qualified name and the characters of names. */
	public static final char[] AUTO_ACTIVATION_CHARS = autoActivationChars();

	private static char[] autoActivationChars() {
		// Digits are left out, so typing a number does not open the proposals.
		StringBuilder sb = new StringBuilder("._$#");
		for (char c = 'a'; c <= 'z'; c++) {
			// Adds each letter in both cases.
			sb.append(c).append(Character.toUpperCase(c));
		}
		return sb.toString().toCharArray();
	}
}
