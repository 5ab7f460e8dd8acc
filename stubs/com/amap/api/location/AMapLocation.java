// Stand-in for the AMap location SDK's result (com.amap.api.location.AMapLocation): an Android
// Location plus an error code and error text.
package com.amap.api.location;

import android.location.Location;

/**
 * One answer of {@link AMapLocationClient}. Error code 0 means success and the Location fields
 * hold the fix; any other code means there is no fix (latitude and longitude stay 0) and
 * {@link #getErrorInfo()} says why.
 */
public class AMapLocation extends Location {

	/** Success. */
	public static final int LOCATION_SUCCESS = 0;
	/** Stand-in's code: Android's LocationManager had no last known position (or none was allowed). */
	public static final int ERROR_CODE_NO_LOCATION = 12;

	private int errorCode = LOCATION_SUCCESS;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	/** A successful answer carrying a copy of the given Android fix. */
	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
