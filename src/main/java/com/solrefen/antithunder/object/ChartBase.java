/*
 * Contract for a chart data point: a value picked by ChartType, and a date label.
 */
package com.solrefen.antithunder.object;

public interface ChartBase {

	public  float getValue(ChartType type);
	
	public  String getDate();
}
