package com.peltavex.swifi.model;

/**
 * 用户信息（修改用户信息的请求体）
 */
public class UserInfo extends RequestBody {
}
