// Stand-in for MPAndroidChart 3.0.x's bar (com.github.mikephil.charting.data.BarEntry).
package com.github.mikephil.charting.data;

/** One bar: x position and height. */
public class BarEntry extends Entry {
	public BarEntry(float x, float y) {
		super(x, y);
	}
}
