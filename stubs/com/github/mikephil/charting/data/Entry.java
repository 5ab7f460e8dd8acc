// Stand-in for MPAndroidChart 3.0.x's data point (com.github.mikephil.charting.data.Entry).
package com.github.mikephil.charting.data;

/** A point: x position and y value. */
public class Entry {
	private float x;
	private float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public String toString() {
		return "Entry, x: " + x + " y: " + y;
	}
}
