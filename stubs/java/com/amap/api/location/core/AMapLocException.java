/*
 * Stand-in for AMap's legacy location error (com.amap.api.location.core.AMapLocException), not the
 * real library: the error code of a stand-in AMapLocation, 0 for a valid fix.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
