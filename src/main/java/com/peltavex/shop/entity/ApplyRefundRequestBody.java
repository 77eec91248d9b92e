/*
 * Refund request payload added to RequestBody's fields; all four fields, the amount included, are
 * strings.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class ApplyRefundRequestBody extends RequestBody {
	/** 订单编号 **/
	public String order_sn;
	/** 退款金额 **/
	public String refund_total;
	/** 退货理由 **/
	public String reason;
	/** 退货备注 **/
	public String remark;
}
