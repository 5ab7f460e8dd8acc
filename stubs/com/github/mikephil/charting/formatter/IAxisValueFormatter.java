// Stand-in for MPAndroidChart 3.0.x's axis label formatter
// (com.github.mikephil.charting.formatter.IAxisValueFormatter).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis position into its label. */
public interface IAxisValueFormatter {
	String getFormattedValue(float value, AxisBase axis);
}
