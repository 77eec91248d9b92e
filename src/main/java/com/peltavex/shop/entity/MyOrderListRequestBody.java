package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 我的订单接口实体
 */
public class MyOrderListRequestBody extends RequestBody {
	/** 分页查询起始行号 **/
	public String start;

	/** 订单状态 192 签收  193 完成  194 过期 195 取消**/
	public String order_type;
}
