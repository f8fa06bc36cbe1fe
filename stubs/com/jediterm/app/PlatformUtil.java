/*
 * Stands in for the JediTerm application's PlatformUtil (JediTerm is not served from Maven Central): which
 * operating system the program runs on.
 */
package com.jediterm.app;

import java.util.Locale;

public final class PlatformUtil {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private PlatformUtil() {
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMacOS() {
		return OS_NAME.startsWith("mac");
	}
}
