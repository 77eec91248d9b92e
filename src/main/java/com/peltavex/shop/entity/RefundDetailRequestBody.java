/*
 * Request payload naming, by order_sn, the order whose refund details are wanted.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class RefundDetailRequestBody extends RequestBody
{
	 /**
	    * 订单sn
	    */
	public String order_sn;
}
