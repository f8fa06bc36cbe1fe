/*
 * Models a time period as a begin and an end DMDateTime, plus a type code for a specific or a
 * formula duration. A period is built from a "beginDate&beginTime&endDate&endTime" string or from
 * a type code. getTimeDuration parses the localized text that toString produces, rebuilds that
 * ampersand string, and maps displayed weekday names through FormulaDateTime. contains, isValid
 * and equals read both end points. After the string constructor gets blank input, those end points
 * must first be set through the setters.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

import java.text.ParseException;

public class TimeDuration {

	/**
	 * The type codes are 0 for a specific duration and 1 for a formula duration.
	 */
	public static int SPECIFIC_DURATION = 0;
	public static int FORMULA_DURATION = 1;
	private int type;

	private DMDateTime beginTime;
	private DMDateTime endTime;

	/**
	 * 由"开始日期&开始时间&结束日期&结束时间"格式的字符串构造时间段
	 * @param timeDuration 时间段字符串，为空时不设置开始和结束时间
	 */
	public TimeDuration(String timeDuration) throws ParseException {
		// Null or blank input returns early. beginTime and endTime stay null and type stays 0.
		if (timeDuration == null || "".equals(timeDuration.trim())) {
			return;
		}
		// The input must split into at least four parts on '&'. Fewer throws
		// ArrayIndexOutOfBoundsException, and extra parts are ignored. "D1&T1&D2&T2" gives begin
		// (D1, T1) and end (D2, T2).
		String[] tempTimeDuration = timeDuration.split("\\&");
		beginTime = new DMDateTime(tempTimeDuration[0], tempTimeDuration[1]);
		endTime = new DMDateTime(tempTimeDuration[2], tempTimeDuration[3]);
		// The duration takes its type from the begin time rather than from any parameter.
		this.setType(beginTime.getType());
	}

	public TimeDuration(int type) {
		beginTime = new DMDateTime(type);
		endTime = new DMDateTime(type);
		// Both end points get the raw type, but the stored type is normalized. 0 stays 0, and any
		// other value, such as 5, becomes 1.
		if (type == SPECIFIC_DURATION) {
			this.setType(type);
		} else {
			this.setType(FORMULA_DURATION);
		}
	}
	
	/**
	 * 由toString显示的字符串解析出时间段
	 * @param showStr
	 * @return
	 * @throws ParseException
	 */
	public static TimeDuration getTimeDuration(String showStr)
			throws ParseException {
		
		// The input is expected in toString's layout: " <from> <date> <time> <to> <date> <time>".
		StringBuilder sqlStr = new StringBuilder();
		// 如 Time duration: From 2007-01-01 00:00:00 To 2007-10-20 00:00:00
		String fromStr = Messages.getMessage("manager.model.time_duration.from");
		String toStr = Messages.getMessage("manager.model.time_duration.to");
		// If either localized marker is missing, indexOf gives -1 and the substring bounds are
		// wrong, which may throw StringIndexOutOfBoundsException. The "from" marker must appear
		// before the "to" marker.
		int idxFrom =  showStr.indexOf(fromStr);
		int idxTo = showStr.indexOf(toStr);
		
		// 取数据
		
		String dtStr = showStr.substring(idxFrom+fromStr.length(),idxTo);
		sqlStr.append(getSqlDtStr(dtStr.trim()));
		sqlStr.append('&');
		
		// Everything after the "to" marker, up to the end, is the end date and time.
		dtStr = showStr.substring(idxTo+toStr.length(),showStr.length());
		sqlStr.append(getSqlDtStr(dtStr.trim()));
		
		// The rebuilt "D1&T1&D2&T2" string goes through the string constructor, so the type comes
		// from the parsed begin time.
		TimeDuration td = new TimeDuration(sqlStr.toString());
	
		return td;
	}


	/**
	 * Splits on single spaces and joins the first two tokens with '&', so "D T" becomes "D&T".
	 * Fewer than two tokens throws ArrayIndexOutOfBoundsException, and any further tokens are
	 * dropped.
	 */
	private static String getSqlDtStr(String dtStr) {
		StringBuilder sqlStr = new StringBuilder();
		
		String dtArr[] = dtStr.split("\\ ");
		sqlStr.append(dtArr[0]);
		sqlStr.append('&');
		sqlStr.append(dtArr[1]);
		
		//替换为sql 文件写入格式
		String str = sqlStr.toString();
		// Each of the seven displayed weekday strings is replaced by the entry at the same index
		// in FormulaDateTime.daysInWeek. Both lists must hold at least seven entries in matching
		// order.
		for(int i = 0; i< 7; i++){
			str = str.replace(FormulaDateTime.daysOfWeekShow.get(i), FormulaDateTime.daysInWeek.get(i));
		}
		
		return str;
	}

	/**
	 * @Description 添加的时间是否在timeDuration所规定的时间内
	 * @return
	 * 
	 */
	public boolean contains(DMDateTime tempTime) {
		// The test is strict and needs compareTo to return exactly -1 and 1. A time equal to the
		// begin or end counts as outside.
		boolean isContains = false;

		if (beginTime.compareTo(tempTime) == -1
				&& endTime.compareTo(tempTime) == 1) {
			isContains = true;
		}
		return isContains;
	}

	/**
	 * Joins the two SQL forms with a literal " to " that is not localized, unlike toString.
	 */
	public String toSQLString() {
		StringBuilder tempSQL = new StringBuilder(128);
		tempSQL.append(beginTime.toSQLString());
		tempSQL.append(" to ");
		tempSQL.append(endTime.toSQLString());
		return tempSQL.toString();
	}

	@Override
	public String toString() {
		// Builds " <from> <begin> <to> <end>" with localized markers and single spaces.
		// getTimeDuration depends on this exact layout.
		StringBuilder tempContent = new StringBuilder(32);
		DMDateTime tempDateTime = null;

		tempContent.append(' ');
		tempContent.append(Messages.getMessage("manager.model.time_duration.from"));
		tempContent.append(' ');
		tempDateTime = this.getBeginTime();
		tempContent.append(tempDateTime.toString());
		tempContent.append(' ');
		tempContent.append(Messages.getMessage("manager.model.time_duration.to"));
		tempContent.append(' ');
		tempDateTime = this.getEndTime();
		tempContent.append(tempDateTime.toString());

		return tempContent.toString();
	}

	/**
	 * True only when the begin time compares as exactly -1 against the end time. An equal begin
	 * and end is therefore invalid.
	 */
	public boolean isValid() {
		boolean valid = false;
		if (beginTime.compareTo(endTime) == -1) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Two durations are equal when their localized toString text matches. obj is cast without a
	 * check, so another type throws ClassCastException and null throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		TimeDuration tempDuration = (TimeDuration) obj;
		if (this.toString().equals(tempDuration.toString())) {
			equals = true;
		}
		return equals;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DMDateTime getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(DMDateTime beginTime) {
		this.beginTime = beginTime;
	}

	public DMDateTime getEndTime() {
		return endTime;
	}

	public void setEndTime(DMDateTime endTime) {
		this.endTime = endTime;
	}

}
