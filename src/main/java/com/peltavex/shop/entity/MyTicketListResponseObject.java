/*
 * Paged ticket list reply: body holds Ticket items and a string haveNext flag for requesting more.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 抽奖券列表接口 返回实体
 */
public class MyTicketListResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		/** 抽奖券列表 **/
		public List<Ticket> list;
		/** 是否有下一条 **/
		public String haveNext;
	}
}
