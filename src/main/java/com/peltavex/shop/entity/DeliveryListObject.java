/*
 * Holds the list of delivery methods, each a DeliveryType with number, name and price.
 */
package com.peltavex.shop.entity;

import java.util.List;

/**
 * 配送方式列表实体
 */
public class DeliveryListObject {
	public List<DeliveryType> list;
}
