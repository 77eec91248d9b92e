package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 获取秒杀列表接口
 */
public class GoodsOnSaleListRequestBody extends RequestBody {
	/** 分页查询起始行号 **/
	public String start;

	/** 商家id **/
	public String ptId;
}
