/*
 * Order-detail reply whose body wraps one OrderDetail, an Order extended with codes and times.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 获取订单详情返回实体
 */
public class OrderDetailResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		/** 订单详情信息 **/
		public OrderDetail orderDetail;
	}
}
