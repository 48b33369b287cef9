/*
 * Stand-in for AMap's legacy LocationManagerProxy (com.amap.api.location), not the real library: a
 * device stand-in. requestLocationData answers once, on the main looper, with the newest last known
 * fix among all of Android's own LocationManager providers (gps, network, fused, passive, ... - what
 * a test or the start put there, e.g. Robolectric's
 * shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location)).
 * The city name is read from that Location's extras, key "city" (EXTRA_CITY); the error code is 0
 * for a fix and ERROR_NO_FIX (with the Location empty) when no provider has one.
 * The provider name, interval and distance are not used (a one-shot request, as FragmentMain's -1
 * interval asks for); setGpsEnable changes nothing, since the stand-in only reads last known fixes.
 * removeUpdates drops a pending answer for that listener, destory drops all.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {
	public static final String EXTRA_CITY = "city";
	public static final int ERROR_NO_FIX = 1;

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// The listener is the token, so removeUpdates(listener) can drop the pending answer.
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(lastKnown());
			}
		}, listener, SystemClock.uptimeMillis());
	}

	private AMapLocation lastKnown() {
		Location best = null;
		for (String name : mLocationManager.getAllProviders()) {
			Location fix = mLocationManager.getLastKnownLocation(name);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		if (best == null) {
			return new AMapLocation(new Location("lbs"), null,
					new AMapLocException(ERROR_NO_FIX, "no last known location"));
		}
		String city = best.getExtras() == null ? null : best.getExtras().getString(EXTRA_CITY);
		return new AMapLocation(best, city, new AMapLocException(0, "success"));
	}

	public void removeUpdates(AMapLocationListener listener) {
		mHandler.removeCallbacksAndMessages(listener);
	}

	public void destory() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
