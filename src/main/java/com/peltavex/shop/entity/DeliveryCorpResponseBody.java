package com.peltavex.shop.entity;

import java.util.List;

/**
 * 获取物流公司返回实体
 */
public class DeliveryCorpResponseBody {
	/** 列表数据 **/
	public List<DeliveryCorp> list;
	/** 物流公司总数 **/
	public int total_count;
}
