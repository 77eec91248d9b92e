package com.peltavex.swifi;

import com.peltavex.swifi.view.WifiCountDownTimer;

/**
 * 全局变量
 */
public class Globals {
	/** 密钥生成时间 **/
	public static long g_encrypTime;

	/** 缓存的DES密钥 **/
	public static String g_tempKey;

	/** 用已保存的RSA公钥加密的签名 **/
	public static String g_tempPriSign;

	/** 用内置RSA公钥加密的签名 **/
	public static String g_tempPubSign;

	/** 免费WiFi倒计时 **/
	public static WifiCountDownTimer mWifiCountDownTimer;

	/** 每次可获取的免费使用时间，单位秒 **/
	public static int sGetTime = 1800;
}
