/*
 * Login request body with account and password as text.
 */
package com.peltavex.swifi.model;

public class LoginRequestBody extends RequestBody {
	public String account;

	public String password;
}
