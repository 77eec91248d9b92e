package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 获取物流公司返回实体
 */
public class DeliveryCorpResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public DeliveryCorpResponseBody body;
}
