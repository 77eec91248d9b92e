package com.peltavex.shop.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 配送方式信息
 */
public class DeliveryType implements Serializable {
	/** 配送方式编号 */
	public String delivery_num;
	/** 配送方式名称 */
	public String delivery_name;
	/** 配送价格 */
	public BigDecimal delivery_price;
}
