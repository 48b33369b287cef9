/*
 * Stand-in for LeanCloud's AVAnalytics (com.avos.avoscloud), not the real library. There is no
 * analytics service here, so crash reports and app-open events are not collected: both calls do
 * nothing.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {
	public static void enableCrashReport(Context context, boolean enable) {
	}

	public static void trackAppOpened(Intent intent) {
	}
}
