/*
 * Request payload that names the one receiver address to delete by its id.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class DeleteReceiverRequestBody extends RequestBody {
	/** 收货地址编号 **/
	public String receiver_id;
}
