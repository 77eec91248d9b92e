/*
 * Response whose body field is typed DeliveryCorpCodeRequestBody, so it carries the corp id,
 * delivery number and order number.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 获取物流公司返回实体
 */
public class DeliveryCorpCodeResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public DeliveryCorpCodeRequestBody body;

	class DeliveryCorpResponseBody {
	}
}
