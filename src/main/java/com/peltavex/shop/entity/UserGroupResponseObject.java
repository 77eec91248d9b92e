/*
 * Response envelope whose body returns a single flag string.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

public class UserGroupResponseObject extends BaseResponseObject
{
	public Body body;

	public class Body
	{
		public String flag;
	}
}
