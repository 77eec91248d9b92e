/*
 * Request payload whose groupType starts as "007" unless the caller sets another.
 */
package com.peltavex.shop.entity;

import com.peltavex.swifi.model.RequestBody;

public class UserGroupRequestBody extends RequestBody {
	/**分组类型**/
	public String groupType="007";
}
