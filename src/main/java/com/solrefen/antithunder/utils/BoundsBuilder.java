package com.solrefen.antithunder.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Collects points and gives the smallest bounds holding all of them; at least one point must be
 * added before getBounds().
 */
public class BoundsBuilder {

	/**
	 * Each bound starts at the opposite extreme, so the first point sets all four.
	 */
	double south = Double.MAX_VALUE;
	double north = -Double.MAX_VALUE;
	double west = Double.MAX_VALUE;
	double east = -Double.MAX_VALUE;

	public void addPoint(LatLng point) {
		south = Math.min(south, point.latitude);
		north = Math.max(north, point.latitude);
		west = Math.min(west, point.longitude);
		east = Math.max(east, point.longitude);
	}

	public LatLngBounds getBounds() {
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}
}
