package com.peltavex.shop.entity;

/**
 * One winner entry. All fields, including the phone number, are strings.
 */
public class WinningPeople {
	
	//昵称
	public String user_account;
	
	//姓名
	public String user_name;
	
	//中奖码
	public String luck_code; 
	
	//手机号码
	public String user_phone;
	
	
}
