package com.norrolix.tool.util;

/**
 * Small formatting helpers of the tool.
 */
public class BaseUtil {

	private BaseUtil() {
	}

	/** An elapsed time in milliseconds as hours:minutes:seconds.millis, e.g. 01:02:03.456. */
	public static String getTimeUsedStr(long millis) {
		// A negative elapsed time shows as 00:00:00.000.
		long value = Math.max(millis, 0);
		// Hours do not wrap at 24, so 90000000 ms gives 25:00:00.000.
		long hours = value / 3600000;
		long minutes = value / 60000 % 60;
		long seconds = value / 1000 % 60;
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, value % 1000); //$NON-NLS-1$
	}

}
