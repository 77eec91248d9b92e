/*
 * Goods-detail query payload with a string-coded type, goods id, merchant id and two flag fields.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

/**
 * 获取商品详细信息请求实体
 */
public class GoodsDetailRequestBody extends RequestBody {
	/** 类型（秒杀 ：0 抽奖：1） **/
	public String type;
	/** 商品编号 **/
	public String goods_id;
	/** 商家id **/
	public String ptId;
	/** flag标签（等于2时为接收到数据才显示） **/
	public String flag;
	/** 1 新用户（手机打开情况），2老用户 （微信链接情况），3微信新用户 （微信链接情况） **/
	public String init_flag;

	/**
	 * Fills all five fields in the order given; the no-argument constructor leaves them null for
	 * setting one field at a time.
	 */
	public GoodsDetailRequestBody(String type, String goods_id, String ptId, String flag, String init_flag) {
		super();
		this.type = type;
		this.goods_id = goods_id;
		this.ptId = ptId;
		this.flag = flag;
		this.init_flag = init_flag;
	}

	public GoodsDetailRequestBody() {
		super();
	}
}
