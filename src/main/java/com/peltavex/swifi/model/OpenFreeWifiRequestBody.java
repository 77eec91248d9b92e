/*
 * Request body to open free WiFi: type, ssid, nasIp and userIp.
 */
package com.peltavex.swifi.model;

public class OpenFreeWifiRequestBody extends RequestBody {
	public String type;

	public String ssid;

	public String nasIp;

	public String userIp;
}
