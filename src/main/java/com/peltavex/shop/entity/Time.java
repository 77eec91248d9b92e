package com.peltavex.shop.entity;

/**
 * A moment split into its calendar fields for display, two digits each except the year (month 1-12).
 */
public class Time {
	public String year;
	public String month;
	public String date;
	public String hour;
	public String minute;
}
