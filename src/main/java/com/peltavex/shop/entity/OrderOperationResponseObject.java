/*
 * Reply to an order operation; Body declares no fields, so only the base response fields are kept.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 订单操作返回实体
 */
public class OrderOperationResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
	}
}
