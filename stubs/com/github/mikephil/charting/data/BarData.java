// Stand-in for MPAndroidChart 3.0.x's chart data (com.github.mikephil.charting.data.BarData).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The data sets of a bar chart and the bar width (as a fraction of the x step, default 0.85). */
public class BarData {
	private final List<BarDataSet> dataSets;
	private float barWidth = 0.85f;

	public BarData(BarDataSet... dataSets) {
		this.dataSets = dataSets == null ? new ArrayList<BarDataSet>()
				: new ArrayList<BarDataSet>(Arrays.asList(dataSets));
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public List<BarDataSet> getDataSets() {
		// Unmodifiable here, while the library returns its own list.
		return Collections.unmodifiableList(dataSets);
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public BarDataSet getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	/** Number of bars over all data sets. */
	public int getEntryCount() {
		int n = 0;
		for (BarDataSet set : dataSets) {
			n += set.getEntryCount();
		}
		return n;
	}

	/** Smallest x over all bars (0 when there are none); likewise the three below. */
	public float getXMin() {
		return extreme(true, false);
	}

	public float getXMax() {
		return extreme(true, true);
	}

	public float getYMin() {
		return extreme(false, false);
	}

	public float getYMax() {
		return extreme(false, true);
	}

	private float extreme(boolean x, boolean max) {
		boolean any = false;
		float result = 0;
		for (BarDataSet set : dataSets) {
			for (BarEntry e : set.getValues()) {
				float v = x ? e.getX() : e.getY();
				if (!any || (max ? v > result : v < result)) {
					result = v;
					any = true;
				}
			}
		}
		// With no bars this gives 0, where the library keeps ±Float.MAX_VALUE.
		return result;
	}
}
