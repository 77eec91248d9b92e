/*
 * Empty request body for setting tags.
 */
package com.peltavex.swifi.model;

public class SetTagsRequestBody extends RequestBody {
}
