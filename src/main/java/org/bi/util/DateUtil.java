/*
 * Formats, parses and shifts dates with SimpleDateFormat and Calendar in the default time zone.
 * Every call creates its own SimpleDateFormat, so no formatter state is shared between threads.
 */
package org.bi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * 
 */
public class DateUtil {

	/**
	 * 今天，格式yyyy-MM-dd
	 */
	public static String getDate() {
		return format(new Date(), "yyyy-MM-dd");
	}

	public static String getDate(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式解析日期，解析失败时为null
	 */
	public static Date formatStrToDate(String str, String pattern) {
		try {
			// Parsing is lenient by default, so an out-of-range value such as month 13 rolls over
			// rather than returning null.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date addDateSecond(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	public static Date addDateDay(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addDateWeek(Date date, int weeks) {
		return add(date, Calendar.WEEK_OF_YEAR, weeks);
	}

	public static Date addDateMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	/**
	 * Calendar normalises overflow, so adding 1 month to January 31 gives the last day of
	 * February.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * from到to相差的秒数
	 */
	public static long diffDateSecond(Date from, Date to) {
		// Integer division truncates toward zero: 1,999 ms gives 1, and -1,500 ms gives -1.
		return (to.getTime() - from.getTime()) / 1000;
	}

	/**
	 * 当前时间，按给定格式
	 */
	public static String getDateTime(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * Same as getDateTime.
	 */
	public static String getToday(String pattern) {
		return getDateTime(pattern);
	}
}
