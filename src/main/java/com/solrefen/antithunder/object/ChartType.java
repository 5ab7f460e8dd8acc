/*
 * The series a chart can show. ItemOb.getValue maps each one to a field.
 */
package com.solrefen.antithunder.object;

public enum ChartType {
	Temperature, RainTotal, WindDirection, WindSpeed, 
	/**
	 * 预报降水
	 */
	Forecast

}
