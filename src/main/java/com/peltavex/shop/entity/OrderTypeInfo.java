/*
 * Pairs an order type code with a name; both public fields are set by the only constructor.
 */
package com.peltavex.shop.entity;

public class OrderTypeInfo {
	
	public String type;
	
	public String name;
	
	public OrderTypeInfo(String type, String name) {
		super();
		this.type = type;
		this.name = name;
	}
	
}
