/*
 * Request payload asking for refund reasons of a given refund_type.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class RefundReasonRequestBody extends RequestBody
{
	public String refund_type;
}
