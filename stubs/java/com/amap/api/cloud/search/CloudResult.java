/*
 * Stand-in for AMap's legacy CloudResult (com.amap.api.cloud.search), not the real library: one
 * page of a stand-in CloudSearch answer, with the query it answers and the number of pages.
 */
package com.amap.api.cloud.search;

import com.amap.api.cloud.model.CloudItem;

import java.util.ArrayList;

public class CloudResult {
	private final CloudSearch.Query query;
	private final int pageCount;
	private final ArrayList<CloudItem> clouds;

	CloudResult(CloudSearch.Query query, int pageCount, ArrayList<CloudItem> clouds) {
		this.query = query;
		this.pageCount = pageCount;
		this.clouds = clouds;
	}

	public CloudSearch.Query getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	public ArrayList<CloudItem> getClouds() {
		return clouds;
	}
}
