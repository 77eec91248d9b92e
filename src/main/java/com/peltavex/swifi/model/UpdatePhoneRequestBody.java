/*
 * Empty request body for updating the phone number.
 */
package com.peltavex.swifi.model;

public class UpdatePhoneRequestBody extends RequestBody {
}
