package com.peltavex.shop.entity;

public class GoodsOnSale extends BaseGoods {
	/** 商家id **/
	public String ptId;
	/** 结束描述 **/
	public String end_description;
	/** 商品展示图片链接 **/
	public String goods_img_url;
	/** 商品秒杀开始结束时间 **/
	public Long start_time;
	/**
	 * Boxed, so it is null rather than 0 when the server omits it.
	 */
	public Long end_time;
	/** 秒杀商品的当前状态（1：秒杀未开始 ；2：秒杀进行中 ；3：商品已结束） **/
	public int status;
	/** 时间 **/
	public Long time;
}
