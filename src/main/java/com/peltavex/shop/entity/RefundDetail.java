/*
 * Extends Order with after-sales refund data: number, total, review and refund flags, reason,
 * refusal details and a list of refund states.
 */
package com.peltavex.shop.entity;

import java.math.BigDecimal;
import java.util.List;

public class RefundDetail extends Order
{
	/** 售后单号 */
	public String refund_sn;
	
	/** 售后总金额 */
	public BigDecimal refund_total;
	
  /**是否经销商审核*/
	public String isApplyOk;
	/**是否退款*/
	public String isRefund;
	/**审批备注*/
	public String remark;
	
	/**退货原因**/
	public String reason;
	
	public List<RefundState> refund_state;
	
	/**
	 * 售后申请时间
	 */
	public long data_create_time;
	/**拒绝原因*/
	public String refuseReason;

	/**拒绝时间*/
	public long refuseTime;
}
