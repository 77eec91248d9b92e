/*
 * Empty request body, adding no fields to RequestBody.
 */
package com.peltavex.swifi.model;

public class UpdatePwdRequestBody extends RequestBody {
}
