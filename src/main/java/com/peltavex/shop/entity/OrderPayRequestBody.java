package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 抽奖券支付请求实体
 */
public class OrderPayRequestBody extends RequestBody {
	/** 订单编号 **/
	public String order_sn;

	/** 支付类型：1:立即购买， 2:秒杀购买， 3:抽奖 **/
	public String type;

	/** 支付方式 **/
	public String pay_type;

	/** 商品数量 **/
	public String total_product_quantity;

}
