/*
 * Serializable base class extended by GoodsDetail, GoodsOnSale and LuckDraw. Prices use
 * BigDecimal. The boxed Integer and Boolean fields can be null when a value is absent, while the
 * primitive int and boolean fields default to zero and false.
 */
package com.peltavex.shop.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class BaseGoods implements Serializable {
	public static final long serialVersionUID = 3885786034945970069L;

	/** 商品编号 **/
	public String goods_id;
	/** 商品名称 **/
	public String goods_name;
	/** 营销价 **/
	public BigDecimal price;
	/** 市场价 **/
	public BigDecimal market_price;
	/** 秒杀折扣 **/
	public BigDecimal seckell_discount;
	/** 商品单位 **/
	public String unit;
	/** 销量 **/
	public Integer sales;
	/** 库存 **/
	public Integer store;
	/** 是否有促销信息 **/
	public Boolean is_sales_promotion;
	/** 是否购买过这个商品 **/
	public boolean is_purchase;
	/** 区间价格 **/
	public String intervalPrice;
	/** 限制数量 **/
	public int limit_count;
	/** 营销属性数值（标记是那种活动 ） **/
	public int promotion_number;
	/** 商品类型 **/
	public int commodity_type_number;
	/** 是否显示折扣 **/
	public boolean is_show_discount;
}
