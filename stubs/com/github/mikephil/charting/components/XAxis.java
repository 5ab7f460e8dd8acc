// Stand-in for MPAndroidChart 3.0.x's x-axis (com.github.mikephil.charting.components.XAxis).
package com.github.mikephil.charting.components;

/** The x-axis: {@link AxisBase} plus where it is drawn (default TOP). */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		/**
		 * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
		 */
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}
}
