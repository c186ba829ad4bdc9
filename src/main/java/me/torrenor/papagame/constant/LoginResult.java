/*
 * Integer codes for third-party login: outcomes 0 to 2 and login types 10, 11 and 13, plus a
 * failure message string.
 */
package me.torrenor.papagame.constant;

public class LoginResult {

	/**
	 * 第三方登录成功
	 */
	public static final int SUCC = 0;
	
	/**
	 * 第三方登录失败
	 */
	public static final int FAIL = 1;
	
	/**
	 * 第三方应用没有安装
	 */
	public static final int NO_APP = 2;
	
	/**
	 * 微信登录
	 */
	public static final int TYPE_WECHAT = 10;

	/**
	 * QQ登录
	 */
	public static final int TYPE_QQ = 11;
	
	/**
	 * Facebook登录
	 */
	public static final int TYPE_FACEBOOK = 13;
	
	public static final String MSG_FAIL = "fail";
}
