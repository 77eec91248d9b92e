/*
 * One refund reason: its remark text and numeric refund_type.
 */
package com.peltavex.shop.entity;

public class RefundReason
{
   public String remark;
   public int refund_type;
}
