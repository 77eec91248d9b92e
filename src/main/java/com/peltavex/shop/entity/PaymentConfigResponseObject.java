/*
 * Payment-method reply whose body lists PaymentConfig entries, each with a number, name, logo,
 * description and selection flag.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 支付方式配置返回实体
 */
public class PaymentConfigResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		/** 列表数据 **/
		public List<PaymentConfig> configList;
	}
}
