/*
 * Lottery goods item extending BaseGoods with a merchant id, a participant count as a string and
 * an image url.
 */
package com.peltavex.shop.entity;

public class LuckDraw extends BaseGoods {
	/** 商家id **/
	public String ptId;
	/** 参与人数 **/
	public String join_people;
	/** 商品展示图片链接 **/
	public String goods_img_url;
}
