/*
 * Request body naming a favourite by id and types, plus status.
 */
package com.peltavex.swifi.model;

public class CollectRequestBody extends RequestBody {
	public String id;

	public String mainType;

	public String subType;

	public String status;
}
