/*
 * Empty request body for requesting a verification code.
 */
package com.peltavex.swifi.model;

public class VerifyCodeRequestBody extends RequestBody {
}
