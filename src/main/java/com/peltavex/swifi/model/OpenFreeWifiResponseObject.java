/*
 * Open free WiFi response; time arrives as text and must be parsed.
 */
package com.peltavex.swifi.model;

/**
 * 开通免费WiFi的响应，time为本次可用的秒数
 */
public class OpenFreeWifiResponseObject extends BaseResponseObject {
	public Body body;

	public static class Body {
		public String time;
	}
}
