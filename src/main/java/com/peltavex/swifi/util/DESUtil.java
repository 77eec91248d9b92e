/*
 * Generates DES keys and encrypts or decrypts UTF-8 text with them. Keys and ciphertext travel as
 * Base64 without line breaks, so a key from initDesKey can be passed straight to encrypt and
 * decrypt.
 */
package com.peltavex.swifi.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding），密钥和密文均为Base64文本
 */
public class DESUtil {
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/** 生成新的DES密钥，返回Base64文本 **/
	public static String initDesKey() throws Exception {
		SecretKey key = KeyGenerator.getInstance("DES").generateKey();
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	public static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		// ECB with PKCS5 padding means the same text and key always produce the same output,
		// padded to whole 8-byte blocks: 5 bytes become 8, and 8 become 16.
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec toKey(String key) {
		return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "DES");
	}
}
