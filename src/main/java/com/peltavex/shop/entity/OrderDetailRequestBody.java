package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 获取订单详情请求实体
 */
public class OrderDetailRequestBody extends RequestBody {
	/** 订单编号 **/
	public String order_sn;
}
