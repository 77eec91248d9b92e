/*
 * Request payload for the receiver list, carrying a start value.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class ReceiverListRequestBody extends RequestBody
{
	/** 起始*/
	public String start;
}
