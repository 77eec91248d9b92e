/*
 * Paged reply for the user's lottery entries: body holds MyLuckDraw items and a string haveNext
 * flag.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

import java.util.List;

/**
 * 我参与的抽奖活动列表接口
 */
public class MyLuckDrawListResponseObject extends BaseResponseObject {
	/** 响应body **/
	public Body body;

	public class Body {
		/** 是否有下一条 **/
		public String haveNext;
		/** 数据列表 **/
		public List<MyLuckDraw> list;
	}
}
