/*
 * Delivery company entry, listed in DeliveryCorpResponseBody and cached in LogisticsCacheObject;
 * every field, the query url included, is a string.
 */
package com.peltavex.shop.entity;

/**
 * 物流公司信息
 */
public class DeliveryCorp {
	public static final long serialVersionUID = 10595703086045998L;
	/** 配送公司编号 */
	public String pk_id;
	/** 配送公司名称 */
	public String delivery_corp_name;
	/** 物流公司logo地址 */
	public String delivery_corp_logo;
	/** 查询接口 **/
	public String url;

}
