/*
 * Result header; errCode and errMsg describe a failure.
 */
package com.peltavex.swifi.model;

/**
 * 响应头，ret为"0"表示成功
 */
public class ResponseHeader {
	public String ret;

	public String errCode;

	public String errMsg;
}
