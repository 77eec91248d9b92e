package com.peltavex.shop.utils;

import com.peltavex.shop.entity.Time;
import com.peltavex.swifi.util.DateUtil;

import java.util.Calendar;

/**
 * Date helpers of the shop screens.
 */
public class DateUtils {

	/** Splits a time in milliseconds into year, month (1-12), day, hour and minute. */
	public static Time getTimeByTimeMillis(Long timeMillis) {
		String[] fields = DateUtil.formatTime(timeMillis, "yyyy MM dd HH mm").split(" ");
		Time time = new Time();
		time.year = fields[0];
		time.month = fields[1];
		time.date = fields[2];
		time.hour = fields[3];
		time.minute = fields[4];
		return time;
	}

	/** The time in milliseconds as a Calendar. */
	public static Calendar msToDate(Long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar;
	}

	/** Calendar's month (0-11) as the month's number (1-12). */
	public static int monthToNumber(int month) {
		return month + 1;
	}

	/** The time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
	public static String getYearMonthDayHourMinuteSecond(long timeMillis) {
		return DateUtil.formatTime(timeMillis, "yyyy-MM-dd HH:mm:ss");
	}
}
