/*
 * Refund reason list with its total count, built on the base response type.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

public class RefundReasonResponseBody extends BaseResponseObject 
{
	public int total_count;
	
	public List<RefundReason> list;
}
