/*
 * Empty request body for sending a suggestion.
 */
package com.peltavex.swifi.model;

public class SuggestRequestBody extends RequestBody {
}
