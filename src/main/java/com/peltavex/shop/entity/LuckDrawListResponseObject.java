/*
 * Paged lottery list reply: body holds the page's LuckDraw items and a string haveNext flag for
 * further pages.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 获取抽奖列表接口返回
 */
public class LuckDrawListResponseObject extends BaseResponseObject {
	/** 响应body **/
	public Body body;

	public class Body {
		/** 是否有下一条 **/
		public String haveNext;
		/** 数据列表 **/
		public List<LuckDraw> list;
	}
}
