/*
 * Purchase-limit reply; body.flag and message report the check, and limit_count gives the allowed
 * quantity, zero if absent.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

public class GetLimitCountResponseObject extends BaseResponseObject {

	public Body body;
	
	public class Body {

		/** 提示 **/
		public String message;

		/** 是否成功 **/
		public boolean flag;

		/** 限制数量 **/
		public int limit_count;
	}
}
