/*
 * Strips the double quotes that WifiInfo.getSSID() puts around an SSID; null and unquoted strings
 * come back unchanged.
 */
package com.peltavex.swifi.util;

/**
 * 网络相关工具
 */
public class NetworkUtil {
	/** 去掉WifiInfo.getSSID()两端的引号 **/
	public static String formatSSID(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
