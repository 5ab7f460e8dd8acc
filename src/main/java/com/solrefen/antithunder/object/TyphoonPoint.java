/*
 * A typhoon track or forecast point whose numbers are stored as strings and parsed on each read.
 * The Level text selects a path colour and a marker drawable, and the WR fields give the list of
 * wind radii. Parsing getters throw on null or malformed text.
 */
package com.solrefen.antithunder.object;

import com.amap.api.maps.model.LatLng;
import com.solrefen.antithunder.R;

import java.util.ArrayList;
import java.util.List;

public class TyphoonPoint {
	String TFBH;
	String ENName;
	String CHName;
	String DateTime;
	String Lon;
	String Lat;
	String Pressure;
	String Wind;
	String Level;
	
	//预测所需参数
	String ForecastTime;
	String Period;
	String WR7;
	String WR8;
	String WR12;
	String WR10;
	
	public void setForecastTime(String s){
		ForecastTime = s;
	}
	
	public String getForecastTime(){
		return ForecastTime;
	}
	
	public void setPeriod(String s){
		Period = s;
	}
	
	public String getPeriod(){
		return Period;
	}
	
	/**
	 * Parsed as an int and then widened, so text such as "120.5" throws NumberFormatException,
	 * whereas getWR8 and getWR12 accept decimals.
	 */
	public float getWR7(){
		return Integer.parseInt(WR7);
	}
	
	public float getWR8(){
		return Float.parseFloat(WR8);
	}
	
	public float  getWR12(){
		return Float.parseFloat(WR12);
	}
	
	/**
	 * Int parsing, the same as getWR7.
	 */
	public float  getWR10(){
		return Integer.parseInt(WR10);
	}
	
	
	public void setWR7(String s){
		WR7 = s;
	}
	
	public void setWR8(String s){
		WR8 = s;
	}
	
	public void setWR10(String s){
		WR10 = s;
	}
	
	public void setWR12(String s){
		WR12 = s;
	}
	

	public void setTFBH(String tfbh) {
		this.TFBH = tfbh;
	}

	public void setENName(String enName) {
		this.ENName = enName;
	}

	public void setCHName(String chName) {
		this.CHName = chName;
	}

	public void setDateTime(String dateTime) {
		this.DateTime = dateTime;
	}

	public void setLon(String lon) {
		this.Lon = lon;
	}

	public void setLat(String lat) {
		this.Lat = lat;
	}

	public void setPressure(String pressure) {
		this.Pressure = pressure;
	}

	public void setWind(String wind) {
		this.Wind = wind;
	}

	public void setLevel(String level) {
		this.Level = level;
	}

	public String getTFBH() {
		return TFBH;
	}

	public String getENName() {
		return ENName;
	}

	public String getCHName() {
		return CHName;
	}

	public String getDateTime() {
		return DateTime;
	}

	/**
	 * Parsed on each call. Null throws NullPointerException and non-numeric text throws
	 * NumberFormatException.
	 */
	public double getLon() {
		return Double.parseDouble(Lon);
	}

	public double getLat() {
		return Double.parseDouble(Lat);
	}

	public LatLng getLatLon() {
		return new LatLng(getLat(), getLon());
	}

	public String getPressure() {
		return Pressure;
	}

	public String getWind() {
		return Wind;
	}

	public String getLevel() {
		return Level;
	}

	/**
	 * "9999" marks a missing radius, which is skipped. Order is WR7, WR8, WR10, WR12. For example,
	 * "200", "9999", "80", "9999" gives [200, 80]. A null field throws NullPointerException and
	 * decimal text throws NumberFormatException.
	 */
	public List<Integer> getWindRangeList() {
		List<Integer> list = new ArrayList<Integer>();
		if (!WR7.equals("9999")) {
			list.add(Integer.parseInt(WR7));
		}
		if (!WR8.equals("9999")) {
			list.add(Integer.parseInt(WR8));
		}
		if (!WR10.equals("9999")) {
			list.add(Integer.parseInt(WR10));
		}
		if (!WR12.equals("9999")) {
			list.add(Integer.parseInt(WR12));
		}

		return list;
	}

	/**
	 * Every colour has alpha 0x66, which is 102 of 255, about 40% opaque. The starting value is
	 * kept for tropical depression, for null and for unknown levels.
	 */
	public int getPathColor() {
		int color = 0x6600fedf;
		String level = getLevel();
		if (null != level)
			switch (level) {
			case "热带低压":
				break;
			case "热带风暴":
				color = 0x66fef300;
				break;
			case "强热带风暴":
				color = 0x66fe902c;
				break;
			case "台风":
				color = 0x66fe0404;
				break;
			case "强台风":
				color = 0x66fe3aa3;
				break;
			case "超强台风":
				color = 0x66ae00d9;
				break;
			}
		return color;
	}

	/**
	 * point_1 is kept for tropical depression, null and unknown levels. The five stronger grades
	 * map in order to point_2 through point_6.
	 */
	public int getPointResouce() {
		int resId = R.drawable.point_1;
		String level = getLevel();
		if (null != level)
			switch (level) {
			case "热带低压":
				break;
			case "热带风暴":
				resId = R.drawable.point_2;
				break;
			case "强热带风暴":
				resId = R.drawable.point_3;
				break;
			case "台风":
				resId = R.drawable.point_4;
				break;
			case "强台风":
				resId = R.drawable.point_5;
				break;
			case "超强台风":
				resId = R.drawable.point_6;
				break;
			}
		return resId;
	}
}
