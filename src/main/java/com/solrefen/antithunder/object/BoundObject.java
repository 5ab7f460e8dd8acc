package com.solrefen.antithunder.object;

import java.util.List;

/**
 * The user's area from GetGeometry. Field names match the JSON keys, including their capitals,
 * so Gson can fill them by name.
 */
public class BoundObject {

	/**
	 * One outline per entry, each a list of [lon, lat] points.
	 */
	List<List<List<Double>>> Points;
	/**
	 * Filled by Gson from the "Extent" key, and null when the JSON has none.
	 */
	ExtentOb Extent;

	public List<List<List<Double>>> getPoints() {
		return Points;
	}

	public ExtentOb getExtent() {
		return Extent;
	}

	/**
	 * Left/Right are longitudes and Top/Bottom latitudes, as in RaderObject's extent.
	 */
	public static class ExtentOb {
		double Left;
		double Right;
		double Top;
		double Bottom;

		public double getLeft() {
			return Left;
		}

		public double getRight() {
			return Right;
		}

		public double getTop() {
			return Top;
		}

		public double getBottom() {
			return Bottom;
		}
	}
}
