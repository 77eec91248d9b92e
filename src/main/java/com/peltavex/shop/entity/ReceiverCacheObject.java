/*
 * Holds what ReceiverCacheDao.getReceiverList rebuilds from the receiverCache table: the stored
 * timestamp, the response's total count and its receiver list.
 */
package com.peltavex.shop.entity;

import java.util.List;

/**
 * 收货地址接口缓存实体类
 */
public class ReceiverCacheObject {
	private long date; // 本地缓存日期
	private int receiverCount; // 收货地址总数量
	private List<Receiver> receiverList; // 收货地址列表

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getReceiverCount() {
		return receiverCount;
	}

	public void setReceiverCount(int receiverCount) {
		this.receiverCount = receiverCount;
	}

	public List<Receiver> getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(List<Receiver> receiverList) {
		this.receiverList = receiverList;
	}

	public ReceiverCacheObject(long date, int receiverCount, List<Receiver> receiverList) {
		super();
		this.date = date;
		this.receiverCount = receiverCount;
		this.receiverList = receiverList;
	}

	/**
	 * Leaves date and count at zero and the list null; ReceiverCacheDao uses this constructor and
	 * then fills the fields through the setters.
	 */
	public ReceiverCacheObject() {
		super();
	}
}
