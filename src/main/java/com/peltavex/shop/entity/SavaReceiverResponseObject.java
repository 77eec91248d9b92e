/*
 * Response envelope whose body class declares no fields.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

public class SavaReceiverResponseObject extends BaseResponseObject
{
	public Body body;

	public class Body
	{

	}
}
