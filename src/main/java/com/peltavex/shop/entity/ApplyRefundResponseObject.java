/*
 * Refund reply: body.flag reports success and body.message carries the prompt text, next to
 * BaseResponseObject's fields.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 申请退款返回实体
 */
public class ApplyRefundResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		/** 是否成功 **/
		public boolean flag;
		/** 提示 **/
		public String message;
	}
}
