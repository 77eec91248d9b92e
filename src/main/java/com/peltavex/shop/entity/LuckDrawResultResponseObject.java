/*
 * Lottery result reply whose body wraps a single LuckDrawResult, left null if the response omits
 * it.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.BaseResponseObject;

/**
 * 获取抽奖结果返回实体
 */
public class LuckDrawResultResponseObject extends BaseResponseObject {
	/** 响应内容 **/
	public Body body;

	public class Body {
		public LuckDrawResult luckDrawResult;
	}
}
