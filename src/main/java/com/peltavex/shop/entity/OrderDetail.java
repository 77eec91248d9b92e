package com.peltavex.shop.entity;

import java.util.List;

/**
 * 获取订单详情返回实体
 */
public class OrderDetail extends Order {
	/** 抽奖码集合 **/
	public List<String> ticket_code;
	/** 提货码 **/
	public String pick_up_code;
	/** 系统当前时间 **/
	public long currentTime;
    /** 上次领取时间 **/
    public Long last_receipt_time;
}
