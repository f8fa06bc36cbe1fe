package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * the time format expression for specifying a schedule
 * date like Monday 9:00:00 
 *
 */
public class FormulaDateTime {

	/**
	 * the constant for the days in week, indexed by the weekday value
	 * 
	 */
	public static List<String> daysInWeek = Arrays.asList("MON", "TUE","WED","THURS","FRI","SAT","SUN");
	
	/**
	 * the display string for each weekday
	 * 
	 */
	public static List<String> daysOfWeekShow = Arrays.asList(
			Messages.getMessage("manager.model.formula_date_time.monday"),
			Messages.getMessage("manager.model.formula_date_time.tuesday"),
			Messages.getMessage("manager.model.formula_date_time.wednesday"),
			Messages.getMessage("manager.model.formula_date_time.thursday"),
			Messages.getMessage("manager.model.formula_date_time.friday"),
			Messages.getMessage("manager.model.formula_date_time.saturday"),
			Messages.getMessage("manager.model.formula_date_time.sunday"));
	
	/**
	 * the hours
	 * 
	 */
	private int hours = -1;
	
	/**
	 * the minutes
	 * 
	 */
	private int minutes = -1;
	
	/**
	 * the seconds
	 * 
	 */
	private int seconds = -1;
	
	/**
	 * the weekday value, used as an index into {@link #daysInWeek} and {@link #daysOfWeekShow}
	 * 
	 */
	private int dayOfWeek = -1;
	
	/**
	 * the constructor method 
	 * 
	 * @param tempDate the specified weekday, like "MON", "TUE" etc.
	 * @param tempTime the time in the format of xx:xx:xx 
	 * 
	 * @throws ParseException when the specified weekday string is invalid or time string format error occurs, the exception will be thrown
	 */
	public FormulaDateTime(String tempDate, String tempTime) throws ParseException {
		// Matching ignores case against the uppercase names, so "mon" gives index 0; Thursday must
		// be "THURS", not "THU".
		int index = daysInWeek.indexOf(tempDate.toUpperCase());
		if (index < 0) {
			throw new ParseException("invalid time", 0);
		}
		this.setDayOfWeek(index);
		
		try {
			// Needs three colon-separated parts; fewer parts throw ArrayIndexOutOfBoundsException,
			// which is not converted to ParseException. Range is not checked, so "25:99:00" is
			// accepted.
			String[] temp = tempTime.split("\\:");
			this.setHours(Integer.parseInt(temp[0]));
			this.setMinutes(Integer.parseInt(temp[1]));
			this.setSeconds(Integer.parseInt(temp[2]));
		} catch (NumberFormatException ex) {
			throw new ParseException(ex.getMessage(), 0);
		}
	}
	
	/**
	 * the constructor method
	 * 
	 * @param specificDateTime the {@link Calendar} instance representing a specific date and time
	 */
	public FormulaDateTime(Calendar specificDateTime) {
		// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); it is shifted so that MON gives 0
		// and SUN gives 6, matching the string constructor.
		this.setDayOfWeek((specificDateTime.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		this.setHours(specificDateTime.get(Calendar.HOUR_OF_DAY));
		this.setMinutes(specificDateTime.get(Calendar.MINUTE));
		this.setSeconds(specificDateTime.get(Calendar.SECOND));
	}
	
	/**
	 * the constructor method
	 * 
	 * @param tempDayOfWeek the weekday value
	 * @param tempHours the hours
	 * @param tempMinutes the minutes
	 * @param tempSeconds the seconds
	 */
	public FormulaDateTime(int tempDayOfWeek, int tempHours, int tempMinutes, int tempSeconds) {
		this.setDayOfWeek(tempDayOfWeek);
		this.setHours(tempHours);
		this.setMinutes(tempMinutes);
		this.setSeconds(tempSeconds);
	}
	
	/**
	 * compare the value with the other elements to find out which one happens first
	 * 
	 * @param tempDateTime the other element to be compared with
	 * 
	 * @return 
	 * <ul>
	 * <li> -1: this element happens before the other element</li>
	 * <li> 0: both elements happen at the same time</li>
	 * <li> 1: this element happens after the other element</li>
	 * </ul>
	 */
	public int compareTo(FormulaDateTime tempDateTime) {
		int result = 0;
		
		// Packs day, hour, minute and second into one int, 6 bits per time field. Example: day 1,
		// 9:30:15 gives 262144 + 36864 + 1920 + 15 = 300943. Ordering holds only while minutes and
		// seconds stay below 64 and all values are non-negative.
		int thisTime = this.getDayOfWeek() << 18;
		thisTime += this.getHours() << 12;
		thisTime += this.getMinutes() << 6;
		thisTime += this.getSeconds();
		
		int tempTime = tempDateTime.getDayOfWeek() << 18;
		tempTime += tempDateTime.getHours() << 12;
		tempTime += tempDateTime.getMinutes() << 6;
		tempTime += tempDateTime.getSeconds();
		
		if (thisTime < tempTime) {
			result = -1;
		}
		else if (thisTime > tempTime) {
			result = 1;
		}
		
		return result;
	}
	
	/**
	 * returns the string representation of this object with some SQL compatible symbols (such as: double quotes) included
	 * 
	 * @return the represented string in SQL format
	 */
	public String toSQLString() {
		StringBuilder tempStr = new StringBuilder(32);
		tempStr.append("\"");
		// dayOfWeek is used as a list index; -1 or 7 throws IndexOutOfBoundsException. Output
		// looks like "MON" "09:00:00".
		tempStr.append(daysInWeek.get(this.dayOfWeek));
		tempStr.append("\" \"");
		tempStr.append(this.formatInt(this.getHours()));
		tempStr.append(":");
		tempStr.append(this.formatInt(this.getMinutes()));
		tempStr.append(":");
		tempStr.append(this.formatInt(this.getSeconds()));
		tempStr.append("\"");
		
		return tempStr.toString();
	}
	
	/**
	 * get the string representation for this object
	 * 
	 * @return the represented string
	 */
	public String toString() {
		StringBuilder tempStr = new StringBuilder(32);
		// Uses the localized names, so the text varies with locale and is for display only.
		tempStr.append(daysOfWeekShow.get(this.dayOfWeek));
		tempStr.append(" ");
		tempStr.append(this.formatInt(this.getHours()));
		tempStr.append(":");
		tempStr.append(this.formatInt(this.getMinutes()));
		tempStr.append(":");
		tempStr.append(this.formatInt(this.getSeconds()));
		
		return tempStr.toString();
	}
	
	/**
	 * translate the specified int value into time format
	 * 
	 * @param tempValue the value to format
	 * 
	 * @return the formatted string, or null when the value is greater than 60
	 */
	public String formatInt(int tempValue) {
		// 60 is still formatted; 61 and above give null, which the StringBuilder appends as
		// "null". Negative values get a "0" prefix, e.g. -1 becomes "0-1".
		if (tempValue > 60) {
			return null;
		}
		if (tempValue < 10) {
			return "0" + tempValue;
		}
		else {
			return Integer.toString(tempValue);
		}
	}
	
	/**
	 * returns the weekday value
	 * 
	 * @return the weekday value
	 */
	public int getDayOfWeek() {
		return dayOfWeek;
	}
	
	/**
	 * set the weekday to be represented
	 * 
	 * @param dayOfWeek the weekday value
	 */
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	
	/**
	 * returns the hours
	 * 
	 * @return hours
	 */
	public int getHours() {
		return hours;
	}
	
	/**
	 * set the hours
	 * 
	 * @param hours
	 */
	public void setHours(int hours) {
		this.hours = hours;
	}
	
	/**
	 * returns the minutes
	 * 
	 * @return minutes
	 */
	public int getMinutes() {
		return minutes;
	}
	
	/**
	 * set the minutes
	 * 
	 * @param minutes
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	
	/**
	 * returns the seconds
	 * 
	 * @return seconds
	 */
	public int getSeconds() {
		return seconds;
	}

	/**
	 * set the seconds
	 * 
	 * @param seconds
	 */
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
