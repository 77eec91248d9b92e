package com.peltavex.swifi.model;

/**
 * 请求体基类，序列化后放在请求数据的body中
 */
public class RequestBody {
}
