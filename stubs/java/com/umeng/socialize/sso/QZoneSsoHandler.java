/*
 * Stand-in for Umeng's legacy social SDK QZoneSsoHandler (com.umeng.socialize.sso), not the real
 * library: the QZone platform; see UMSsoHandler (nothing to register with Android's chooser).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
