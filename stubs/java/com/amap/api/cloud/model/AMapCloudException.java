/*
 * Stand-in for AMap's legacy AMapCloudException (com.amap.api.cloud.model), not the real library.
 * Thrown by the stand-in CloudSearch.Query constructor when the table id is empty or the bound is
 * missing.
 */
package com.amap.api.cloud.model;

public class AMapCloudException extends Exception {
	public AMapCloudException(String message) {
		super(message);
	}
}
