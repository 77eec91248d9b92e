/*
 * Request body for an app's details; id names the app.
 */
package com.peltavex.swifi.model;

public class AppDetailRequestBody extends RequestBody {
	public String id;
}
