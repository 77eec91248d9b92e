/*
 * Ticket record linking goods id, name and image to a ticket id, code, count and a nullable
 * consume end time.
 */
package com.peltavex.shop.entity;

public class Ticket {


	public String goods_img_url;
	public Long consume_end_time;
	
	/**商品id*/
	public String goods_id;
	/**商品名*/
	public String goods_name;
	
	/** 红包券ID */
	public String ticket_id;
		
	public String ptId;

	/** 商品数量 */
	public int promotion_number;

    /** 二维码值 */
	public String ticket_code;
	
	
}
