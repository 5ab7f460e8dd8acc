// Stand-in for MPAndroidChart 3.0.x's bar series (com.github.mikephil.charting.data.BarDataSet).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A labelled list of bars with one colour and an optional value formatter. */
public class BarDataSet {
	private final List<BarEntry> entries;
	private final String label;
	private int color = 0xFF4080C0;
	private IValueFormatter valueFormatter;

	/** Keeps a copy of the entries. */
	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = entries == null ? new ArrayList<BarEntry>() : new ArrayList<BarEntry>(entries);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setValueFormatter(IValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	/** The formatter set, or null. */
	public IValueFormatter getValueFormatter() {
		// Null when unset, while the library returns its default formatter instead.
		return valueFormatter;
	}

	public int getEntryCount() {
		return entries.size();
	}

	public BarEntry getEntryForIndex(int index) {
		return entries.get(index);
	}

	/** The bars, unmodifiable. */
	public List<BarEntry> getValues() {
		return Collections.unmodifiableList(entries);
	}
}
