/*
 * Goods-detail reply whose body carries the GoodsDetail, the options to show for each attribute,
 * the default option per attribute, a message and the price as a string.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;
import java.util.Map;

/**
 * 商品详情返回实体
 */
public class GoodsDetailResponseObject extends BaseResponseObject {
	/** 响应上下文body **/
	public Body body;

	public class Body {
		/** 商品 **/
		public GoodsDetail goodsDetail;
		/** 商品属性 **/
		public Map<String, List<String>> showSpecifications;
		/** 默认规格 **/
		public Map<String, String> defSpeMap;
		public String message;
		public String goods_price;
	}
}
