/*
 * Account summary reply; body gives the ticket total and the number of lottery entries as ints,
 * zero when absent.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 我的帐户 返回实体
 */
public class MyAccountResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		/** 抽奖券总数 **/
		public int ticket_count;
		/** 抽奖次数（参与抽奖活动次数） **/
		public int luck_draw_count;
	}
}
