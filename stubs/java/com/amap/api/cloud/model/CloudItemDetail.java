/*
 * Stand-in for AMap's legacy CloudItemDetail (com.amap.api.cloud.model), not the real library.
 * Only named by OnCloudSearchListener.onCloudItemDetailSearched; the stand-in never searches by id,
 * so it never creates one.
 */
package com.amap.api.cloud.model;

public class CloudItemDetail extends CloudItem {
	public CloudItemDetail(String id, LatLonPoint point, String title, String snippet) {
		super(id, point, title, snippet);
	}
}
