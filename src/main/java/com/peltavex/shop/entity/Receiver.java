package com.peltavex.shop.entity;

import java.io.Serializable;

/**
 * 收货地址接口返回实体
 */
public class Receiver implements Serializable {

	/** 收货地址编号 */
	public String receiver_id;
	/** 用户编号 */
	public String user_account;
	/** 收货人姓名 */
	public String ship_name;
	/** 收货人手机 */
	public String mobile;
	/** 收货人邮编 */
	public String zip_code;
	/** 收货人地址 */
	public String address;
	/** 地区编号 */
	public String area_store;
	/** 是否设置成默认收货地址 */
	public boolean is_default;
}
