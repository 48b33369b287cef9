/*
 * Stand-in for AMap's legacy cloud-search LatLonPoint (com.amap.api.cloud.model), not the real
 * library: a latitude/longitude pair used as a search centre and as an item's location.
 */
package com.amap.api.cloud.model;

public class LatLonPoint {
	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLonPoint)) {
			return false;
		}
		LatLonPoint p = (LatLonPoint) o;
		return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}
}
