/*
 * Time helpers: relative phrases from Android's DateUtils, a one-hour staleness check against the
 * system clock, and pattern formatting of a Date or epoch milliseconds.
 */
package com.peltavex.swifi.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class DateUtil {
	private static final long ONE_HOUR = 60 * 60 * 1000;

	/** 相对当前的时间描述，如“5分钟前” **/
	public static CharSequence getRelativeTimeSpanString(long time) {
		return DateUtils.getRelativeTimeSpanString(time);
	}

	/** 距time是否已超过一小时，0（从未刷新）算作超过 **/
	public static boolean overOneHour(long time) {
		// Strictly greater, so a time exactly one hour ago still returns false.
		return System.currentTimeMillis() - time > ONE_HOUR;
	}

	public static String formatTime(Date date, String pattern) {
		// A new formatter is built per call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatTime(long time, String pattern) {
		return formatTime(new Date(time), pattern);
	}
}
