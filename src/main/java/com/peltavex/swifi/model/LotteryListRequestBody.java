/*
 * Request body for the user's lottery list, with start as text.
 */
package com.peltavex.swifi.model;

public class LotteryListRequestBody extends RequestBody {
	public String start;
}
