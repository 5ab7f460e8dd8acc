/*
 * Holds one pushed warning: forecast time, type, operation, colour level, content and guide.
 * Getters derive a parsed date, a priority, a Roman-numeral grade and whether the warning is
 * lifted.
 */
package com.solrefen.antithunder.object;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushObject implements Serializable {

	String FORECASTDATE;
	String TYPE;
	String OPERATION;
	String LEVEL;
	String CONTENT;
	String GUIDE;

	/**
	 * Overwrites the stored field with "T" turned into a space, so later calls see the changed
	 * text. Returns null when parsing fails or the field is null.
	 */
	public Date getFORECASTDATE() {
		Date date = null;
		try {
			FORECASTDATE = FORECASTDATE.replace("T", " ");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = format.parse(FORECASTDATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;

	}

	public String getTYPE() {
		return TYPE;
	}

	/**
	 * Returns 1 for the two named warning types and 2 for all others. A null TYPE throws
	 * NullPointerException.
	 */
	public int getTypeLevel() {
		int level = 2;
		if (getTYPE().equals("雷电风险预警") || getTYPE().equals("暴雨内涝风险预警")) {
			level = 1;
		}
		return level;
	}

	public String getOPERATION() {
		return OPERATION;
	}

	public String getLEVEL1() {
		String s;
		switch (LEVEL) {
		case "红色":
			s = "I级别";
			break;
		case "橙色":
			s = "II级别";
			break;
		case "黄色":
			s = "III级别";
			break;
		case "蓝色":
			s = "IV级别";
			break;
		default:
			s = LEVEL;
			break;
		}
		return s;
	}

	public String getLEVEL() {
		return LEVEL;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public String getGUIDE() {
		return GUIDE;
	}

	public void setFORECASTDATE(String forecastdate) {
		this.FORECASTDATE = forecastdate;
	}

	public void setTYPE(String type) {
		this.TYPE = type;
	}

	public void setOPERATION(String operation) {
		this.OPERATION = operation;
	}

	public void setLEVEL(String level) {
		this.LEVEL = level;
	}

	public void setCONTENT(String content) {
		this.CONTENT = content;
	}

	public void setGUIDE(String guide) {
		this.GUIDE = guide;
	}

	/**
	 * True when no operation is set or the operation is "解除".
	 */
	public boolean isRelieve() {
		return OPERATION == null || OPERATION.equals("解除");
	}
}
