/*
 * A single chart point. Setters fill the measurements, getValue picks one of them by ChartType,
 * and getDate turns the stored DATETIME text into an "HH:mm" label.
 */
package com.solrefen.antithunder.object;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemOb implements ChartBase {
	float QPF;
	float TEMPERATURE;
	String DATETIME;
	float WINDSPEED;
	float WINDDIRECTION;
	float RAINHOUR;

	public void setDATETIME(String t) {
		DATETIME = t;
	}

	public void setRAINHOUR(float f) {
		RAINHOUR = f;
	}

	public void setWINDDIRECTION(float f) {
		WINDDIRECTION = f;
	}

	public void setWINDSPEED(float f) {
		WINDSPEED = f;
	}

	public void setTEMPERATURE(float f) {
		TEMPERATURE = f;
	}

	private String getDATETIME() {
		return dateFormat(DATETIME);
	}

	public float getRAINHOUR() {
		return RAINHOUR;
	}

	public float getWINDDIRECTION() {
		return WINDDIRECTION;
	}

	public float getWINDSPEED() {
		return WINDSPEED;
	}

	public float getTEMPERATURE() {
		return TEMPERATURE;
	}

	public void setQPF(float qpf) {
		QPF = qpf;
	}

	public float getQPF() {
		return QPF;
	}

	@Override
	public float getValue(ChartType type) {
		float value;
		switch (type) {
		case RainTotal:
			value = RAINHOUR;
			break;
		case Temperature:
			value = TEMPERATURE;
			break;
		case WindDirection:
			value = WINDDIRECTION;
			break;
		case WindSpeed:
			value = WINDSPEED;
			break;
		case Forecast:
			value = QPF;
			break;
		default:
			// -9999 is returned only for a ChartType constant that has no case above.
			value = -9999;
			break;
		}
		return value;
	}

	@Override
	public String getDate() {
		return getDATETIME();
	}

	/**
	 * Turns "T" into "_" so that ISO text matches the parse pattern. For example,
	 * "2016-07-01T08:30:00" becomes "2016-07-01_08:30:00" and then "08:30". Returns null if
	 * parsing fails, and a null date throws at replace.
	 */
	private String dateFormat(String date) {
		Log.v("mytag", "ItemOb date: " + date);
		String result = null;
		date = date.replace("T", "_");
		// New formatter objects are created on each call.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		Date d1;
		try {
			d1 = sdf1.parse(date);
			result = sdf2.format(d1);
			Log.v("mytag", "ItemOb date: " + result);
		} catch (ParseException e) {
			Log.e("mytag", "ItemOb DateFormat error: ", e);
			e.printStackTrace();

		}
		return result;

	}

}
