// Stand-in for MPAndroidChart 3.0.x's value label formatter
// (com.github.mikephil.charting.formatter.IValueFormatter).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Turns an entry's value into the text drawn above it. */
public interface IValueFormatter {
	String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler);
}
