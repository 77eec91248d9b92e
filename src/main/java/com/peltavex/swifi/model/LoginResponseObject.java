/*
 * Login response whose body holds the account's RSA public key.
 */
package com.peltavex.swifi.model;

/**
 * 登录响应
 */
public class LoginResponseObject extends BaseResponseObject {
	public Body body;

	public class Body {
		/** 此账号之后请求签名所用的RSA公钥（Base64的X509编码） **/
		public String public_rsa_key;
	}
}
