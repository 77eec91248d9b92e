/*
 * Debounces taps: a call within 500 ms of the last accepted call returns true and is not recorded.
 */
package com.peltavex.shop.utils;

public class ClickUtils {

	private static long lastClickTime;

	/**
	 * 是否快速点击
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

}
