/*
 * Stand-in for AMap's legacy location listener (com.amap.api.location.AMapLocationListener), not the
 * real library. Like the legacy SDK it extends Android's LocationListener (FragmentMain overrides
 * its methods); fixes of the stand-in LocationManagerProxy arrive in onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
