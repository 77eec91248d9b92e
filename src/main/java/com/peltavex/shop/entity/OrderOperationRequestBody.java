package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 订单操作请求实体
 */
public class OrderOperationRequestBody extends RequestBody {
	/** 订单编号 **/
	public String order_sn;

	/** 操作类型：1:取消订单， 2:结算订单， 3:删除订单， 4:确认收货 **/
	public String type;
}
