// Stand-in for the AMap search SDK's reverse-geocoding query
// (com.amap.api.services.geocoder.RegeocodeQuery).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Which point to name. The stand-in keeps radius and coordinate type but does not use them:
 * the point goes to Android's Geocoder as it is.
 */
public class RegeocodeQuery {
	private LatLonPoint point;
	private float radius;
	private String latLonType;

	/** latLonType: {@link GeocodeSearch#AMAP} ("autonavi") or {@link GeocodeSearch#GPS}. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		this.latLonType = latLonType;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public float getRadius() {
		return radius;
	}

	public String getLatLonType() {
		return latLonType;
	}
}
