/*
 * Stand-in for LeanCloud's PushService (com.avos.avoscloud), not the real library. There is no push
 * service here (pushes reach the app only as the broadcasts LeanCloudReceiver takes), so the default
 * push activity is not used: setDefaultPushCallback does nothing.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
