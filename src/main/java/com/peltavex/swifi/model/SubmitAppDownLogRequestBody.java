/*
 * Request body reporting a download by app id and verCode.
 */
package com.peltavex.swifi.model;

public class SubmitAppDownLogRequestBody extends RequestBody {
	public String id;

	public String verCode;
}
