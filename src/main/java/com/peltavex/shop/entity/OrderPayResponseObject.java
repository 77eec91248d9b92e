/*
 * Ticket payment reply: body carries a message, ticket numbers in content, the ticket codes and
 * the lottery end time as a string.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 抽奖券支付返回实体
 */
public class OrderPayResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		public String message;

		/** 抽奖券编号数组 **/
		public List<String> content;

		/** 抽奖券码集合 **/
		public List<String> ticket_code;

		/** 抽奖的结束时间 **/
		public String end_time;
	}
}
