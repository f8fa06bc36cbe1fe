/*
 * Holds a point in time in one of two forms. SPECIFIC_DURATION is a fixed Calendar, and
 * FORMULA_DURATION is a FormulaDateTime. The string constructor chooses the form: it picks the
 * fixed form when the date text contains '-'. toString, toSQLString, addOffset and compareTo each
 * branch on type. One SimpleDateFormat is shared by the instance's methods, so each method sets
 * its own pattern before it formats or parses.
 */
package com.norrolix.manager.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DMDateTime extends DatabaseObject {

	/**
	 * 时间的类型
	 */
	public static int SPECIFIC_DURATION = TimeDuration.SPECIFIC_DURATION;
	public static int FORMULA_DURATION = TimeDuration.FORMULA_DURATION;

	private int type = -1;
	private Calendar specificDateTime;
	private FormulaDateTime formulaDateTime;
	/**
	 * Shared by the constructor, toString and toSQLString; each of them applies its pattern again
	 * before use, because a pattern left by an earlier call would give the wrong format.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat();

	public DMDateTime(String tempDate, String tempTime) throws ParseException {
		String date = trim(tempDate);
		String time = trim(tempTime);

		// A '-' in the date means a literal date, so the date and time are joined and parsed as
		// "yyyy-MM-dd HH:mm:ss"; bad text throws ParseException. Text without '-' is passed to
		// FormulaDateTime.
		if (date.indexOf('-') != -1) {
			setType(SPECIFIC_DURATION);
			formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
			Calendar tempCalendar = Calendar.getInstance();
			String tempCalendarStr = date+" "+time;
			tempCalendar.setTime(formatter.parse(tempCalendarStr));
			setSpecificDateTime(tempCalendar);
			// A fixed time also gets a FormulaDateTime, so compareTo can fall back to the formula
			// form when the two sides differ in type.
			setFormulaDateTime(new FormulaDateTime(tempCalendar));

		} else {
			setType(FORMULA_DURATION);
			formulaDateTime = new FormulaDateTime(date, time);
		}
	}

	/**
	 * Any type other than SPECIFIC_DURATION becomes FORMULA_DURATION, and no FormulaDateTime is
	 * set here; the fixed form starts at the current time.
	 */
	public DMDateTime(int type) {
		if (type == SPECIFIC_DURATION) {
			specificDateTime = Calendar.getInstance();
			setType(type);
		} else {
			setType(FORMULA_DURATION);
		}
	}
	
	/**
	 * Returns null for the formula form. For the fixed form, the copied Calendar is lenient by
	 * default, so minute 50 plus 20 gives 70, which rolls over to 10 minutes past the next hour;
	 * the source time is left unchanged.
	 */
	public DMDateTime addOffset(int minutes) {
		DMDateTime tempDateTime = null;
		if (getType() == SPECIFIC_DURATION) {
			tempDateTime = new DMDateTime(SPECIFIC_DURATION);
			Calendar tempCalendar = (Calendar) getSpecificDateTime().clone();
			tempCalendar.set(Calendar.MINUTE, getSpecificDateTime().get(Calendar.MINUTE) + minutes);
			tempDateTime.setSpecificDateTime(tempCalendar);
		}
		return tempDateTime;
	}

	public String toSQLString() {
		String timeStr = null;
		if (type == SPECIFIC_DURATION) {
			// A double quote is not a pattern letter in SimpleDateFormat, so the date and the time
			// each come out wrapped in double quotes, with a space between them.
			formatter.applyPattern("\"yyyy-MM-dd\" \"HH:mm:ss\"");
			timeStr = formatter.format(specificDateTime.getTime());
		} else {
			timeStr = formulaDateTime.toSQLString();
		}
		return timeStr;
	}

	public String toString() {
		String showStr = null;
		if (type == SPECIFIC_DURATION) {
			formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
			showStr = formatter.format(getSpecificDateTime().getTime());
		} else {
			showStr = getFormulaDateTime().toString();
		}
		return showStr;
	}

	public int compareTo(DMDateTime tempDateTime) {
		int result = 0;
		int tempType = FORMULA_DURATION;
		// The two Calendars are compared only when both sides are of the fixed form; any mix of
		// forms is compared through their FormulaDateTime values.
		if (getType() == tempDateTime.getType() && getType() == SPECIFIC_DURATION) {
			tempType = SPECIFIC_DURATION;
		}
		if (tempType == SPECIFIC_DURATION) {
			Date date1 = tempDateTime.getSpecificDateTime().getTime();
			Date date2 = getSpecificDateTime().getTime();
			return date2.compareTo(date1);
		}
		result = getFormulaDateTime().compareTo(tempDateTime.getFormulaDateTime());
		return result;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Calendar getSpecificDateTime() {
		return specificDateTime;
	}

	public void setSpecificDateTime(Calendar calendar) {
		this.specificDateTime = calendar;
	}

	public FormulaDateTime getFormulaDateTime() {
		return formulaDateTime;
	}

	public void setFormulaDateTime(FormulaDateTime formulaDateTime) {
		this.formulaDateTime = formulaDateTime;
	}
}
