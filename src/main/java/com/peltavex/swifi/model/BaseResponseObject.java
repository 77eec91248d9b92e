/*
 * Base of all responses; header carries the result and any error.
 */
package com.peltavex.swifi.model;

/**
 * 响应基类
 */
public class BaseResponseObject {
	public ResponseHeader header;
}
