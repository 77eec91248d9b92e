/*
 * Response envelope whose body lists refund reasons with a total count.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

public class RefundReasonResponseObject extends BaseResponseObject 
{
	/**
	 * Resolves to the nested class below, not the package-level class of the same name.
	 */
	public RefundReasonResponseBody body;
	
	public class RefundReasonResponseBody extends BaseResponseObject 
	{
		public int total_count;
		
		public List<RefundReason> list;
	}
}
