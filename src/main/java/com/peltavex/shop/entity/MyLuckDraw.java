package com.peltavex.shop.entity;

import java.io.Serializable;

/**
 * 我参与的抽奖信息
 */
public class MyLuckDraw implements Serializable {
	/** 自增主键 **/
	public String pk_id;
	/** 订单编号 **/
	public String order_sn;
	/** 幸运号码 **/
	public String luck_draw_number;
	/** 商品id **/
	public String goods_id;
	/** 商品名称 **/
	public String goods_name;
	/** 商品图片 **/
	public String goods_img_url;
	/** 抽奖状态 1：已申请 2：待开奖 3：已获奖 4：未获奖 **/
	public String luck_draw_state;
	/** 参与人数 **/
	public String join_people;
	/** 营销方式 **/
	public int  promotion_number;
}
