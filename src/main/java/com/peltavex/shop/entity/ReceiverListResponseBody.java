/*
 * One receiver list page: the total count and the receivers returned.
 */
package com.peltavex.shop.entity;

import java.util.List;

public class ReceiverListResponseBody
{
	/** 总共条数 */
	public int totalCount;
	public List<Receiver> list;
}
