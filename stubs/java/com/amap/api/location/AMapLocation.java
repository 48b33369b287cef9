/*
 * Stand-in for AMap's legacy AMapLocation (com.amap.api.location), not the real library: an Android
 * Location (copied from the device's last known fix) with the city name and an error code, as the
 * stand-in LocationManagerProxy hands it out. The city is the fix's extras string "city"
 * (LocationManagerProxy.EXTRA_CITY).
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city;
	private final AMapLocException exception;

	AMapLocation(Location fix, String city, AMapLocException exception) {
		super(fix);
		this.city = city;
		this.exception = exception;
	}

	public String getCity() {
		return city;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
