package com.peltavex.shop.entity;

import java.io.Serializable;

/**
 * 收货中心信息
 */
public class DeliveryCenter implements Serializable {

	/** 收货中心收货地址 */
	public String address;
	/** 收货人手机 */
	public String moble;
	/** 收货人姓名 */
	public String consignor;
}
