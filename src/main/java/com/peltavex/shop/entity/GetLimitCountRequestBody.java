/*
 * Purchase-limit query payload: goods id, chosen specification as a key-value map, merchant ptId,
 * qualification flag and quantity.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

import java.util.Map;

public class GetLimitCountRequestBody extends RequestBody {
	/** 商品编号 **/
	public String goods_id;
	/** 规格属性 **/
	public Map<String, String> specification;
	/** 商家ptId **/
	public String ptId;
	/** 资格是否正确 **/
	public String flag;
	/** 商品数量 **/
	public int count;
}
