/*
 * Response envelope whose body returns order_sn, a flag, a message, luck_draw_number and
 * open_time.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

public class SubmitOrderResponseObject extends BaseResponseObject
{
	public Body body;

	public class Body
	{
		public String open_time;

		public String luck_draw_number;

		public String message;

		public String order_sn;
		
		public boolean flag;

	}
}
