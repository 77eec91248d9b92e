/*
 * One step of a refund's progress: state name, time, remark and delivery center.
 */
package com.peltavex.shop.entity;

import java.io.Serializable;

public class RefundState implements Serializable
{
	public String state_name;
	
	public String state_time;
	
	public String remark;
	
	public DeliveryCenter deliveryCenter;
}
