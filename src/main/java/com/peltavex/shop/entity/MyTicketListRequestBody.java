package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 抽奖券列表接口实体
 */
public class MyTicketListRequestBody extends RequestBody {
	/** 分页查询起始行号 **/
	public String start;

	/** 状态 **/
	public String ticket_status;
}
