/*
 * Stand-in for LeanCloud's AVOSCloud (com.avos.avoscloud), not the real library. There is no
 * LeanCloud service here: initialize only keeps the application context, which the stand-in
 * AVInstallation uses to keep its id and fields on the device (SharedPreferences). A new context
 * (e.g. each Robolectric test's application) makes the installation read anew from that device.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	static Context applicationContext;

	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
		AVInstallation.forget();
	}
}
