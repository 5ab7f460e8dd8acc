/*
 * A lightning record with a position and a time held both as a number and as text. Nothing here
 * keeps the two times consistent with each other.
 */
package com.solrefen.antithunder.object;

public class ThunderObject {
	double Lon;
	double Lat;
	long UnixDatetime;
	String Datetime;

	public void setLon(double d) {
		Lon = d;
	}

	public void setLat(double d) {
		Lat = d;
	}

	public void setDatetime(String d) {
		Datetime = d;
	}

	public void setUnixDatetime(long d) {
		UnixDatetime = d;
	}

	public double getLon() {
		return Lon;
	}

	public double getLat() {
		return Lat;
	}

	public String getDatetime() {
		return Datetime;
	}

	public long getUnixDatetime() {
		return UnixDatetime;
	}

}
