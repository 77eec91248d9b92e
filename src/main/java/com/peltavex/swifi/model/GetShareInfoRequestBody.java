/*
 * Empty request body for fetching share information.
 */
package com.peltavex.swifi.model;

public class GetShareInfoRequestBody extends RequestBody {
}
