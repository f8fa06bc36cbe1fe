package com.norrolix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatting and parsing of dates with patterns, and the time between two date-times.
 */
public class DateUtil {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/** Now, formatted with the pattern. */
	public static String getDate(String pattern) {
		return getDate(new Date(), pattern);
	}

	public static String getDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new format each call, since a SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The date as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTime(Date date) {
		return getDate(date, DATE_TIME_PATTERN);
	}

	/** The text read with the pattern (strictly); null for an empty or unreadable text. */
	public static Date parse(String text, String pattern) {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict: a month 13 or a day 32 fails instead of rolling into the next period.
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date cut to what the pattern shows ("yyyy-MM-dd" gives the day at midnight). */
	public static Date parse(Date date, String pattern) {
		return parse(getDate(date, pattern), pattern);
	}

	/**
	 * The time from start to end as "HH:mm:ss" (hours may pass 24); the values are dates or
	 * "yyyy-MM-dd HH:mm:ss" texts. Null when either is missing or unreadable.
	 */
	public static String getIntvTime(Object end, Object start) {
		Date endDate = toDate(end);
		Date startDate = toDate(start);
		if (endDate == null || startDate == null) {
			return null;
		}
		// Absolute, so the order of the arguments does not matter; 90061 seconds give "25:01:01".
		long seconds = Math.abs(endDate.getTime() - startDate.getTime()) / 1000L;
		return String.format("%02d:%02d:%02d", seconds / 3600L, (seconds % 3600L) / 60L, seconds % 60L);
	}

	private static Date toDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		int fraction = text.indexOf('.');
		// Drops fractional seconds, as in a Timestamp's text; a dot at index 0 is left in place.
		if (fraction > 0) {
			text = text.substring(0, fraction);
		}
		return parse(text, DATE_TIME_PATTERN);
	}
}
