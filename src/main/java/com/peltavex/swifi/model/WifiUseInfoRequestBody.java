/*
 * Request body asking for WiFi usage on one date string.
 */
package com.peltavex.swifi.model;

public class WifiUseInfoRequestBody extends RequestBody {
	public String date;
}
