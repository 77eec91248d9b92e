/*
 * Empty request body for fetching the suggestion list.
 */
package com.peltavex.swifi.model;

public class SuggestListRequestBody extends RequestBody {
}
