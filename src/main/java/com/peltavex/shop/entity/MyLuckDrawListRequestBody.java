package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 我参与的抽奖活动列表接口实体
 */
public class MyLuckDrawListRequestBody extends RequestBody {
	/** 分页查询起始行号 **/
	public String start;
}
