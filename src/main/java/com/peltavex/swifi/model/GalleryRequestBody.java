/*
 * Request body asking for one gallery by its id.
 */
package com.peltavex.swifi.model;

public class GalleryRequestBody extends RequestBody {
	public String id;
}
