/*
 * Holds one reported disaster record: time strings, descriptions, type names, an image as a URL or
 * Base64 text, and a coordinate. Apart from getOccurTime, the getters return the stored values
 * unchanged.
 */
package com.solrefen.antithunder.object;

public class DisasterObject {

	String Tag;
	String OccurTime;
	String UpLoadTime;
	String Description;
	String Type;
	String Type_zhCN;
	String DamageDes;
	String ImageUrl;
	String Base64Str;
	double Lon;
	double Lat;

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public void setOccurTime(String d) {
		OccurTime = d;
	}

	public void setUpLoadTime(String d) {
		UpLoadTime = d;
	}

	public void setDescription(String d) {
		Description = d;
	}

	public void setType(String d) {
		Type = d;
	}

	public void setType_zhCN(String d) {
		Type_zhCN = d;
	}

	public void setDamageDes(String d) {
		DamageDes = d;
	}

	public void setImageUrl(String d) {
		ImageUrl = d;
	}

	public void setBase64Str(String d) {
		Base64Str = d;
	}

	public void setLon(double d) {
		Lon = d;
	}

	public void setLat(double d) {
		Lat = d;
	}

	public String getOccurTime() {
		// indexOf is -1 when there is no "T", so this replaces every "T" unless the string starts
		// with one. For example, "2016-07-01T08:30:00" becomes "2016-07-01 08:30:00". A null
		// OccurTime throws NullPointerException.
		return OccurTime.indexOf("T")!=0?OccurTime.replace("T", " "):OccurTime;
	}

	public String getUpLoadTime() {
		return UpLoadTime;
	}

	public String getDescription() {
		return Description;
	}

	public String getType() {
		return Type;
	}

	public String getType_zhCN() {
		return Type_zhCN;
	}

	public String getDamageDes() {
		return DamageDes;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getBase64Str() {
		return Base64Str;
	}

	public double getLon() {
		return Lon;
	}

	public double getLat() {
		return Lat;
	}

}
