/*
 * Holds shared codes: Message.what values for handler replies, string keys, a response code and
 * login-token status numbers. The Message.what values run from 0x00100000 to 0x0010000F with no
 * repeats, though not in declaration order, so a new code must avoid all sixteen. The class cannot
 * be instantiated.
 */
package com.ralbemex.utils;

public final class Constants {
	
	/**
	 * Private so the class serves only as a namespace for constants.
	 */
	private Constants() {
	}
	
	// Message.what = MSG_
	// 操作异常
	public static final int MSG_EXCEPTION = 0x00100000;
	// 第一次分页拉取的数据>=设定的分页数下限，需要屏显“上拉刷新”
	public static final int MSG_PAGE_SPLT = 0x00100001;
	// 继续拉取数据，需要屏显“正在加载数据...”
	public static final int MSG_PAGE_MORE = 0x00100002;
	// 第一次分页拉取的数据<设定的分页数下限，需要屏显“没有更多数据了”
	public static final int MSG_PAGE_FIRST = 0x00100003;
	// 操作成功
	public static final int MSG_AVAILABLE_DATA = 0x00100004;
	// 更新数据成功
	public static final int MSG_UPDATE_DATA = 0x00100009;
	// 操作成功
	public static final int MSG_SUCCESS = 0x00100005;
	//操作成功-其他
	public static final int MSG_SUCCESS_OTHER = 0x00100006;
	// 网络无数据或没有网络
	public static final int MSG_ACCIVE = 0x00100007;
	// 网络正常，前后两次拉取数据不一样
	public static final int MSG_NORMAL = 0x00100008;
	//网络正常-注册成功
	public static final int MSG_REG_SUCCESS = 0x0010000A;
	//网络正常，话题请求信息
	public static final int MSG_TOPIC_INFO = 0x0010000B;
	//网络正常，失败 
	public static final int MSG_FAIL = 0x0010000C;
	//同步通知 成功
	public static final int MSG_SYNC_SUCCESS = 0x0010000D;
	//同步通知失败
	public static final int MSG_SYNC_FAIL = 0x0010000E;
	//app更新
	public static final int MSG_VERSION_UPDATE = 0x0010000E + 1;
	
	public static final int POI_CITY_MAX_R = 50 * 1000;// 米，默认为50公里

	// 数据请求接口返回码
	public static final String RESPONSE_OK = "1";
	
	/**
	 * Each of these string constants has its own qualified name as its value, which keeps the keys
	 * distinct from one another.
	 */
	public static final String MSG_PARAM_ONE = "Constants.MSG_PARAM_ONE";

	public static final String MSG_TYPE = "Constants.MSG_TYPE";
	
	public static final String MSG_TYPE_FORGOT_PWD ="Constants.MSG_TYPE_FORGOT_PWD";

	public static final String MSG_CLOSE = "Constants.MSG_CLOSE";
	
	public static final String MSG_EXIT = "Constants.MSG_EXIT";

	public static final String MSG_TYPE_PWD_MODIFY_SUCS = "Constants.MSG_TYPE_PWD_MODIFY_SUCS";

	/**
	 * LOGIN_CALLBACK and LOGIN_TOKEN_NEED_REGET are 10001 and 10000, outside the 9001 to 9009
	 * range of the token status codes below, so they cannot collide with them.
	 */
	public static final int LOGIN_CALLBACK = 10001;

	// token过期需要重新获取
	public static final int LOGIN_TOKEN_NEED_REGET = 10000;
	
	public static final String ENCODING_UTF8 = "UTF-8";
	// 登陆token过期
	public static final int LOGIN_TOKEN_LOGOUT = 9001;
	// token过期
	public static final int LOGIN_TOKEN_OUTOFDATE = 9002;
	//密码修改
	public static final int LOGIN_TOKEN_PWD_MODIFY = 9003;
	// 帐户被禁用
	public static final int LOGIN_TOKEN_ACCOUNT_FORBIDDEN = 9004;
	// 帐户不存在
	public static final int LOGIN_TOKEN_NOT_FOUND = 9005;
	// token异常
	public static final int LOGIN_TOKEN_ERROR = 9006;
	// token验证失败
	public static final int LOGIN_TOKEN_NOT_IDENTIFY = 9007;
	// 用户未登录
	public static final int LOGIN_UN_LOGIN = 9009;
	
}
