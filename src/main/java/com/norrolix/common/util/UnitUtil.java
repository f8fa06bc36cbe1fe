package com.norrolix.common.util;

import java.text.DecimalFormat;

/**
 * Sizes, percentages and durations for display.
 */
public class UnitUtil {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	private UnitUtil() {
	}

	/**
	 * A size given in the unit ("B", "KB", "MB"...) shown in the largest unit that keeps it at
	 * least 1, with two decimals, e.g. 2048 KB gives "2.00 MB".
	 */
	public static String formatSize(double size, String unit) {
		// An unknown or null unit matches nothing, so the size is taken as bytes.
		int index = 0;
		for (int i = 0; i < SIZE_UNITS.length; i++) {
			if (SIZE_UNITS[i].equalsIgnoreCase(unit)) {
				index = i;
				break;
			}
		}
		double value = size;
		// Stops at PB, so a larger value stays in PB above 1024. Negative sizes scale by their
		// magnitude.
		while (Math.abs(value) >= 1024 && index < SIZE_UNITS.length - 1) {
			value /= 1024;
			index++;
		}
		// A new DecimalFormat on each call, as one instance is not thread-safe. 1536 B gives "1.50
		// KB", with the default locale's decimal separator.
		return new DecimalFormat("0.00").format(value) + " " + SIZE_UNITS[index];
	}

	public static String formatSize(Number size, String unit) {
		return size == null ? "" : formatSize(size.doubleValue(), unit);
	}

	/** A size written as a number; empty text for an empty or unreadable one. */
	public static String formatSize(String size, String unit) {
		if (size == null || size.trim().isEmpty()) {
			return "";
		}
		try {
			return formatSize(Double.parseDouble(size.trim()), unit);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** A ratio given in percent, e.g. 12.345 gives "12.35%". */
	public static String formatPercent(double percent) {
		return new DecimalFormat("0.00").format(percent) + "%";
	}

	/** A duration in seconds followed by the unit text, e.g. "1.5s". */
	public static String formatTimeUsed(double seconds, String unit) {
		return new DecimalFormat("0.###").format(seconds) + (unit == null ? "" : unit);
	}
}
