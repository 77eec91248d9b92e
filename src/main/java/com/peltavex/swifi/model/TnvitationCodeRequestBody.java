/*
 * Empty request body with no fields of its own.
 */
package com.peltavex.swifi.model;

public class TnvitationCodeRequestBody extends RequestBody {
}
