/*
 * Holds one ad slot's parallel arrays and chooses which ad to show next, using a rotation count
 * kept per slot id.
 */
package com.peltavex.swifi.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告位信息：一个广告位（id）轮播多条广告，各数组按同一下标对应
 */
public class AdvInfoObject {
	/** 广告位id，如ad0002 **/
	public String id;
	/** 广告图片或视频地址 **/
	public String[] adUrl;
	/** 点击跳转地址 **/
	public String[] jumpUrl;
	/** 广告id，用于统计 **/
	public String[] advId;
	/** 广告名称 **/
	public String[] adName;
	/** 广告类型：0图片；1视频 **/
	public String[] type;

	/** 各广告位已展示的次数 **/
	private static final Map<String, Integer> sShowCount = new HashMap<String, Integer>();

	/**
	 * 本次轮播的序号，每调用一次加一
	 */
	public int getCurrentIndex() {
		// The count is static and keyed by id, so all objects for one slot share a single
		// sequence: 0, 1, 2, and so on.
		Integer count = sShowCount.get(id);
		int current = count == null ? 0 : count;
		sShowCount.put(id, current + 1);
		return current;
	}

	/**
	 * 轮播序号对应的广告下标
	 */
	public int getSortIndex(int currentIndex) {
		// A null or empty adUrl gives 0. With 3 ads, rotation 5 gives 5 % 3 = 2.
		return adUrl == null || adUrl.length == 0 ? 0 : currentIndex % adUrl.length;
	}
}
