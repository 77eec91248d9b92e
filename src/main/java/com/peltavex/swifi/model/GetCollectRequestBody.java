/*
 * Empty request body for fetching the user's favourites.
 */
package com.peltavex.swifi.model;

public class GetCollectRequestBody extends RequestBody {
}
