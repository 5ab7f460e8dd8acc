// Stand-in for MPAndroidChart 3.0.x's y-axis (com.github.mikephil.charting.components.YAxis).
package com.github.mikephil.charting.components;

/** A y-axis (left or right): {@link AxisBase} plus a zero line and a label offset. */
public class YAxis extends AxisBase {

	private boolean drawZeroLine;
	private float xOffset = 5f;

	public void setDrawZeroLine(boolean enabled) {
		this.drawZeroLine = enabled;
	}

	public boolean isDrawZeroLineEnabled() {
		return drawZeroLine;
	}

	public void setXOffset(float xOffset) {
		// Stored as given; the library converts the value from dp to pixels.
		this.xOffset = xOffset;
	}

	public float getXOffset() {
		return xOffset;
	}
}
