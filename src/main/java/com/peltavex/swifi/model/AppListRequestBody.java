/*
 * Request body for an app list, with start and id sent as text.
 */
package com.peltavex.swifi.model;

public class AppListRequestBody extends RequestBody {
	public String start;

	public String id;
}
