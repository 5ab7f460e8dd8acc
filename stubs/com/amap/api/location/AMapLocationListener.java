// Stand-in for the AMap location SDK's listener (com.amap.api.location.AMapLocationListener).
package com.amap.api.location;

/** Receives the answers of an {@link AMapLocationClient}, on the main looper. */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
