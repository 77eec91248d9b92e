/*
 * Usage response: a list whose entries each carry totalTime as text, with the field name matching
 * the JSON key.
 */
package com.peltavex.swifi.model;

import java.util.List;

/**
 * WiFi使用情况的响应，totalTime为当日使用的分钟数
 */
public class WifiUseInfoResponseObject extends BaseResponseObject {
	public Body body;

	public static class Body {
		public List<UsageStatistics> UsageStatistics;
	}

	public static class UsageStatistics {
		public String totalTime;
	}
}
