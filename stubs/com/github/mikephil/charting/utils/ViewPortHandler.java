// Stand-in for MPAndroidChart 3.0.x's view port (com.github.mikephil.charting.utils.ViewPortHandler).
package com.github.mikephil.charting.utils;

/** Only passed to value formatters; the stand-in holds nothing in it. */
public class ViewPortHandler {
	public ViewPortHandler() {
	}
}
