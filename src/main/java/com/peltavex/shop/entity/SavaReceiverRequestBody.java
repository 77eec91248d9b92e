/*
 * Request payload for saving a receiver address: id, default flag, name, area id, street address,
 * postal code and mobile number.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class SavaReceiverRequestBody extends RequestBody
{

	/** 收货人ID */
	public String receiver_id;

	/** 是否默认地址 */
	public String is_default;

	/** 收货人姓名 */
	public String ship_name;

	/** 所在区域ID */
	public String area_store;

	/** 详细地址 */
	public String address;

	/** 邮政编码 */
	public String zip_code;

	/** 手机号 */
	public String mobile;
}
