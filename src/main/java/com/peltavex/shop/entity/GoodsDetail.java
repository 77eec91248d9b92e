package com.peltavex.shop.entity;

import java.util.List;
import java.util.Map;

/**
 * Boxed start_time, end_time and time are null when missing, unlike status and max_count, which
 * read as 0.
 */
public class GoodsDetail extends BaseGoods {
	/**
	 * Keep this value fixed so serialized GoodsDetail objects still read back; BaseGoods keeps its
	 * own value.
	 */
	public static final long serialVersionUID = 3736967250069731845L;
	/** 商品meta描述 **/
	public String meta_description;
	/** 商品大图地址 **/
	public List<String> goods_img_url_list;
	/** 商品详情HTML地址 **/
	public String goods_detail_html_path;
	/** 实际销量 **/
	public String actual_sales_volume;
	/** 虚拟销量 **/
	public String virtual_sales_volume;
	/** 服务标签列表 **/
	public Map<String, String> service_label_list;
	/** 最大数量 **/
	public int max_count;
	/** 当前状态：1:秒杀未开始 2:秒杀进行中、抽奖未开始 3:商品已结束、抽奖进行中 4:抽奖已经结束 5:商品失效 **/
	public int status;
	/** 抽奖状态 **/
	public String luck_draw_state;
	/** 购买数量 **/
	public String count;
	/** 开始时间 **/
	public Long start_time;
	/** 结束时间 **/
	public Long end_time;
	/** 时间 **/
	public Long time;
	/** 显示类型 ：①截屏--S ②分享--F ③都满足--SF **/
	public String show_people_type_key;
	/** 显示条件描述 ：①截屏 ②分享 ③都满足 **/
	public String show_people_type_value;
	/** 商家编号 **/
	public String busbase_id;
	/** 派送方式集合 **/
	public List<DeliveryType> deliveryTypeList;
	/** 商品规格集合 **/
	public Map<String, List<String>> specificationMap;
	/** 商品所有的规格集合 **/
	public Map<String, List<String>> allSpecificationMap;
	/** 默认收货地址 **/
	public Receiver defaultReceiver;
	/** 开奖时间（为0，即没有这个字段） **/
	public String open_luck_time;
}
