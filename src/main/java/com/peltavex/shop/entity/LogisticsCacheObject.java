/*
 * Plain holder for a cached delivery-company list with its count and cache time, built like
 * ReceiverCacheObject but for logistics data.
 */
package com.peltavex.shop.entity;

import java.util.List;

/**
 * 物流公司接口缓存实体类
 */
public class LogisticsCacheObject {
	/**
	 * date is whatever long the filler stores; nothing here checks how fresh the cache is.
	 */
	private long date; // 本地缓存日期
	private int logisticsCount; // 物流公司总数量
	private List<DeliveryCorp> logisticsList; // 物流公司列表
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public int getLogisticsCount() {
		return logisticsCount;
	}
	public void setLogisticsCount(int logisticCount) {
		this.logisticsCount = logisticCount;
	}
	public List<DeliveryCorp> getLogisticsList() {
		return logisticsList;
	}
	public void setLogisticsList(List<DeliveryCorp> logisticsList) {
		this.logisticsList = logisticsList;
	}
}
