/*
 * Empty request body for the close free WiFi request.
 */
package com.peltavex.swifi.model;

public class CloseFreeWifiRequestBody extends RequestBody {
}
