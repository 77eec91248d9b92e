/*
 * Paged order list reply: body holds Order items and a string haveNext flag for requesting more.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 我的订单接口
 */
public class MyOrderListResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;
	public class Body {
		/** 是否有下一条 **/
		public String haveNext;
		/** 订单列表 **/
		public List<Order> list;
	}
}
