/*
 * Stand-in for AMap's legacy cloud-search CloudItem (com.amap.api.cloud.model), not the real
 * library: one row of a cloud table (id, location, title, snippet, distance in metres to the
 * search centre, and the table's custom fields). Built by the stand-in CloudSearch.
 */
package com.amap.api.cloud.model;

import java.util.HashMap;

public class CloudItem {
	private String id;
	private LatLonPoint point;
	private String title;
	private String snippet;
	private int distance = -1;
	private HashMap<String, String> customfield = new HashMap<String, String>();

	public CloudItem(String id, LatLonPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getID() {
		return id;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Metres to the centre of an around-a-point search; -1 for a city search (no centre). */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public HashMap<String, String> getCustomfield() {
		return customfield;
	}

	public void setCustomfield(HashMap<String, String> customfield) {
		this.customfield = customfield;
	}
}
