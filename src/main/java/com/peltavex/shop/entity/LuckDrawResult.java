package com.peltavex.shop.entity;

import java.util.List;

/**
 * 抽奖结果实体
 */
public class LuckDrawResult {
	/** 商品名称 **/
	public String goods_name;
	/** 商品logo地址 **/
	public String goods_img_url;
	/** 商品ID编号 **/
	public String goods_id;
	/** 号码编号 **/
	public String luck_info;
	/** 开奖时间 **/
	public Long open_luck_time;
	/** 本人抽奖编号 **/
	public String my_luck_draw_number;
	/** 抽奖活动参与人数 **/
	public String participate_people;
	/** 获奖人信息 **/
	public List<WinningPeople> winning_people;
	/** 留言 **/
	public String luck_draw_remark;
	/** 商家编号 **/
	public String ptId;
	/** 营销结束时间 **/
	public String marketing_end_tim;
}
