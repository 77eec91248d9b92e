/*
 * Request payload for submitting an order: goods, count, delivery number, receiver, memo, phone, a
 * type code, cart id ptId and a specification map.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

import java.util.Map;

public class SubmitOrderRequestBody extends RequestBody
{

	public String count;

	public String delivery_number;

	/** 收货人ID */
	public String receiver_id;

	/** 商品ID */
	public String goods_id;

	/** 留言 */
	public String memo;

	/** 手机号 */
	public String phone_num;

	
    /**来源*/
	public int type;
    /**购物车id */
	public String ptId;
	
	public Map<String,String >specification;
	
}
