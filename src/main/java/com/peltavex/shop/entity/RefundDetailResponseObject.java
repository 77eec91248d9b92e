/*
 * Response envelope whose body field carries the refund detail.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

public class RefundDetailResponseObject extends BaseResponseObject
{
	public RefundDetailResponseBody body;
}
