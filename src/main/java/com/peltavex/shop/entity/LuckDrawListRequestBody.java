package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 获取参与列表接口
 */
public class LuckDrawListRequestBody extends RequestBody {
	/** 分页查询起始行号 **/
	public String start;

	/** 商家id **/
	public String ptId;
}
