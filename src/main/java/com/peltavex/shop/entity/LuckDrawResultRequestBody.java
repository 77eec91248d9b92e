package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 获取抽奖结果请求实体
 */
public class LuckDrawResultRequestBody extends RequestBody {
	/** 订单编号 **/
	public String order_sn;
}
