/*
 * Request body for one prize's details, by prizeId and type.
 */
package com.peltavex.swifi.model;

public class LotteryDetailRequestBody extends RequestBody {
	public String prizeId;

	public String type;
}
