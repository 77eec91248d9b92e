package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 获取物流公司查询物流请求实体
 */
public class DeliveryCorpCodeRequestBody extends RequestBody {
	/** 物流公司id **/
	public String delivery_corp_id;
	/** 快递单号 **/
	public String delivery_sn;
	/** 订单编号 **/
	public String order_sn;
}
