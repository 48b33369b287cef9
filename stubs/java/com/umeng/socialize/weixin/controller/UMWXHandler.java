/*
 * Stand-in for Umeng's legacy social SDK UMWXHandler (com.umeng.socialize.weixin.controller), not the
 * real library: the WeChat platform (friends, or moments with setToCircle(true)); see UMSsoHandler
 * (nothing to register with Android's chooser).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
