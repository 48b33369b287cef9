/*
 * Stand-in for Umeng's legacy social SDK UMQQSsoHandler (com.umeng.socialize.sso), not the real
 * library: the QQ platform; see UMSsoHandler (nothing to register with Android's chooser).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
