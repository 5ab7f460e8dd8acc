// Stand-in for MPAndroidChart 3.0.x's axis settings (com.github.mikephil.charting.components.AxisBase).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one axis, and its labels. The chart tells the axis the range of its data
 * ({@link #calculate}); the label positions are then worked out from the current settings:
 * with setLabelCount(n, true), n positions evenly from the axis minimum to the maximum; otherwise
 * every granularity step (1 when unset) from the minimum to the maximum. The minimum and maximum
 * are setAxisMinimum/Maximum when set, else the data's; without data and settings there are no
 * labels. {@link #getFormattedLabel(int)} gives the formatter's text for a position.
 */
public abstract class AxisBase {

	private static final int MAX_LABELS = 10000;

	private boolean enabled = true;
	private boolean drawAxisLine = true;
	private int axisLineColor = 0xFF808080;
	private boolean drawGridLines = true;
	private int gridColor = 0xFFC0C0C0;
	private boolean gridDashedLine;
	private float textSize = 10f;
	private int textColor = 0xFF000000;
	private IAxisValueFormatter valueFormatter;
	/**
	 * 0 until set, and labels then step by 1; MPAndroidChart starts at 1.
	 */
	private float granularity;
	private int labelCount = 6;
	private boolean forceLabels;
	private boolean customMin;
	private boolean customMax;
	private float axisMinimum;
	private float axisMaximum;
	private float dataMin = Float.NaN;
	private float dataMax = Float.NaN;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		this.drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setAxisLineColor(int color) {
		this.axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	/** The stand-in only notes that the grid is dashed. */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		// Lengths and phase are ignored; MPAndroidChart makes a DashPathEffect of them.
		this.gridDashedLine = true;
	}

	public boolean isGridDashedLineEnabled() {
		return gridDashedLine;
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	/** The formatter set, or a plain number formatter when none was set. */
	public IAxisValueFormatter getValueFormatter() {
		if (valueFormatter == null) {
			return new IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, AxisBase axis) {
					return value == Math.rint(value) ? String.valueOf((long) value)
							: String.valueOf(value);
				}
			};
		}
		return valueFormatter;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public float getGranularity() {
		return granularity;
	}

	public void setLabelCount(int count, boolean force) {
		// Not clamped here; MPAndroidChart keeps the count between 2 and 25.
		this.labelCount = count;
		this.forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public boolean isForceLabelsEnabled() {
		return forceLabels;
	}

	public void setAxisMinimum(float min) {
		this.customMin = true;
		this.axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		this.customMax = true;
		this.axisMaximum = max;
	}

	/** The minimum set, else the data's (NaN while the chart has no data). */
	public float getAxisMinimum() {
		return customMin ? axisMinimum : dataMin;
	}

	/** The maximum set, else the data's (NaN while the chart has no data). */
	public float getAxisMaximum() {
		return customMax ? axisMaximum : dataMax;
	}

	/** Told by the chart when it gets data: the range of the data along this axis (NaN: none). */
	public void calculate(float dataMin, float dataMax) {
		// Taken as is; MPAndroidChart's y-axis widens the range by its top and bottom spacing.
		this.dataMin = dataMin;
		this.dataMax = dataMax;
	}

	// ---- Labels (read-back) ----

	/** The label positions, from the current settings and the data range last calculated. */
	public float[] getLabelEntries() {
		float min = getAxisMinimum();
		float max = getAxisMaximum();
		if (Float.isNaN(min) || Float.isNaN(max) || max < min) {
			return new float[0];
		}
		if (forceLabels && labelCount >= 2) {
			int n = Math.min(labelCount, MAX_LABELS);
			float[] entries = new float[n];
			float step = (max - min) / (n - 1);
			for (int i = 0; i < n; i++) {
				entries[i] = min + i * step;
			}
			return entries;
		}
		double step = granularity > 0 ? granularity : 1;
		double first = Math.ceil(min / step - 1e-6) * step;
		int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
		n = Math.max(0, Math.min(n, MAX_LABELS));
		float[] entries = new float[n];
		for (int i = 0; i < n; i++) {
			entries[i] = (float) (first + i * step);
		}
		return entries;
	}

	public int getLabelEntryCount() {
		return getLabelEntries().length;
	}

	/**
	 * The text of label number index: the formatter's getFormattedValue(position, this) for the
	 * index-th label position, or "" when there is no such label.
	 */
	public String getFormattedLabel(int index) {
		float[] entries = getLabelEntries();
		if (index < 0 || index >= entries.length) {
			return "";
		}
		return getValueFormatter().getFormattedValue(entries[index], this);
	}

	/** All label texts, in order. */
	public List<String> getFormattedLabels() {
		List<String> labels = new ArrayList<String>();
		float[] entries = getLabelEntries();
		IAxisValueFormatter formatter = getValueFormatter();
		for (float value : entries) {
			labels.add(formatter.getFormattedValue(value, this));
		}
		return labels;
	}
}
