/*
 * Serializable wrapper carrying one RefundDetail as a response body.
 */
package com.peltavex.shop.entity;

import java.io.Serializable;

public class RefundDetailResponseBody implements Serializable
{
  public RefundDetail refundDetail;
}
