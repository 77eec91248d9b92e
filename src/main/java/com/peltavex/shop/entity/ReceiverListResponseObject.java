/*
 * Response envelope whose body holds the receiver list and its total.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

public class ReceiverListResponseObject extends BaseResponseObject
{
	public ReceiverListResponseBody body;
}
