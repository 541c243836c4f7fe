package com.selvilix.utils;

/**
 * Build switches and the backend endpoints.
 * The build is picked at start by the Java system property "ledongym.build":
 * "phone" (phone build), "customtv" (customised TV build, needs activation) or "tv" (standard TV build, the default).
 */
public class ConstantUrl {
	private static final String BUILD = System.getProperty("ledongym.build", "tv");

	/** 1: phone build; any other value: TV build */
	public static int VERSION_CONFIGURATION = "phone".equals(BUILD) ? 1 : 0;
	/** 1: standard TV build; any other value: customised TV build */
	public static int TV_VERSION_CONFIGURATION = "customtv".equals(BUILD) ? 2 : 1;
	public static boolean DEBUG_MODE = Boolean.getBoolean("ledongym.debug");

	public static final String LOGIN_IN = "https://accounts.example/userlogin";
	public static final String REGISTER_IN = "http://api.example/register";
	public static final String SMS_LOGIN = "http://account.example/smsLogin";
	public static final String FORGET_PASS = "http://account.example/forgetPassword";
	public static final String EDIT_PWD = "http://account.example/editPassword";
	public static final String AUTO_AUTH = "http://login.example/AutoAuthorize";
	public static final String BOUND_MOBILE = "http://account.example/boundMobile";
	public static final String EDIT_INFO = "http://passport.fitness.example/updateUser";
	public static final String SEARCH_DATA = "http://data.example/finddata";
	public static final String SAVE_DATA = "http://api.example/insert";
	private static final String WEIXIN_SHARE = "http://share.example/share";

	/** 运动分享页地址 */
	public static String getWeixinShare(String time, String distance, String calorie) {
		return WEIXIN_SHARE + "?time=" + time + "&distance=" + distance + "&calorie=" + calorie;
	}
}
