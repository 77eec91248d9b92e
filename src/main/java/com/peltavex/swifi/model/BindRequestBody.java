/*
 * Request body carrying userId and channelId for a bind request.
 */
package com.peltavex.swifi.model;

public class BindRequestBody extends RequestBody {
	public String userId;
	public String channelId;
}
