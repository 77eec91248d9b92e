/*
 * Paged flash-sale list reply: body holds the page's GoodsOnSale items, a string haveNext flag and
 * currentTime as a long.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 获取秒杀列表接口返回
 */
public class GoodsOnSaleListResponseObject extends BaseResponseObject {
	/** 响应body **/
	public Body body;

	public class Body {
		/** 是否有下一条 **/
		public String haveNext;
		/** 数据列表 **/
		public List<GoodsOnSale> list;
		public long currentTime;
	}
}
