/*
 * A radar frame with an image URL, a timestamp in seconds, a geographic extent and optionally the
 * downloaded image bytes. getBounds turns the extent into map bounds, and getBitmap decodes the
 * bytes.
 */
package com.solrefen.antithunder.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.io.Serializable;

public class RaderObject implements Serializable {

	String RadarImageUrl;
	long TimeSecond;

	Extent ImageExtent;
	byte[] bitmap;

	public void setBitmapBytes(byte[] datas) {
		bitmap = datas;
	}

	public byte[] getBitmapBytes() {
		return bitmap;
	}

	/**
	 * Decodes a new Bitmap on every call. Returns null when no bytes are set, and BitmapFactory
	 * also returns null for undecodable data.
	 */
	public Bitmap getBitmap() {
		return bitmap == null ? null : BitmapFactory.decodeByteArray(bitmap, 0,
				bitmap.length);
	}

	public void setRadarImageUrl(String s) {
		RadarImageUrl = s;
	}

	public void setTimeSecond(long s) {
		TimeSecond = s;
	}

	public void setImageExtent(Extent extent) {
		ImageExtent = extent;
	}

	public String getRadarImageUrl() {
		return RadarImageUrl;
	}

	/**
	 * Southwest is (Bottom, Left) and northeast is (Top, Right). Because LatLng takes latitude
	 * first, Top and Bottom are latitudes. Throws NullPointerException when no extent is set.
	 */
	public LatLngBounds getBounds() {
		return new LatLngBounds(new LatLng(getImageExtent()
				.getBottom(), getImageExtent().getLeft()), new LatLng(getImageExtent()
				.getTop(), getImageExtent().getRight()));
	}

	/**
	 * Converts stored seconds to milliseconds. For example, 1467333000 becomes 1467333000000.
	 */
	public long getTimeSecond() {
		return TimeSecond * 1000;
	}

	public Extent getImageExtent() {
		return ImageExtent;
	}

	/**
	 * A non-static inner class, so each Extent holds a reference to its enclosing RaderObject.
	 */
	class Extent implements Serializable {
		double Left;
		double Right;
		double Top;
		double Bottom;

		public void setLeft(double left) {
			Left = left;
		}

		public void setRight(double right) {
			Right = right;
		}

		public void setTop(double top) {
			Top = top;
		}

		public void setBottom(double bottom) {
			Bottom = bottom;
		}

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
