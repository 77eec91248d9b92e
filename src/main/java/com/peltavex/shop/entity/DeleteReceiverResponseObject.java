/*
 * Reply to an address deletion; its Body declares no fields of its own.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 删除收货地址返回实体
 */
public class DeleteReceiverResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
	}
}
