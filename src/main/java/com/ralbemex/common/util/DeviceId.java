package com.ralbemex.common.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers for statistics and registration.
 */
public class DeviceId {

	/**
	 * The phone's IMEI (MEID on CDMA), or null when there is no phone or the system refuses it
	 * (no READ_PHONE_STATE, or Android 10 and later for ordinary apps). Some devices report bogus
	 * values such as "000000000000000"; callers filter those.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The device's ANDROID_ID, stable for this device (and signing key), or "" when the system has
	 * none.
	 */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
