/*
 * Constants shared across the app: server addresses, preference keys, ARGB colours, a temp photo
 * path and size, unit symbols, a request time pattern, limits, time spans in milliseconds, and a
 * default map centre.
 */
package com.solrefen.antithunder;

import android.os.Environment;

import com.amap.api.maps.model.LatLng;

public interface Constans {

	String WEB_URL = "http://mp.weixin.qq.co m/s?__biz=MjM5NzAxNTIyNQ==&mid=401313386&idx=1&sn=ebed03007d1528ef8b9b75f9883728d8&3rd=MzA3MDU4NTYzMw==&scene=6#rd";
	String HOST = "http://203.0.113.10/";

	String SP_MAIN = "sp_main";
	String SP_FIRSHT = "first";

	int COLOR_WHITE = 0xffffffff;
	int COLOR_BG = 0xffe5e3e0;
	int COLOR_BLUE = 0xff007ed9;
	int COLOR_BLUE_LIGHT = 0xff60acdc;
	int COLOR_GRAY = 0xff898681;
	int COLOR_GREEN = 0xff34e478;

	/**
	 * Read once, when the interface is first loaded, from the external storage root at that
	 * moment.
	 */
	String SD_CARD_TEMP_PHOTO_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/gridpatroltemp.jpg";
	int PICTURE_HEIGHT = 360;
	int PICTURE_WIDTH = 640;

	String DEGREE_ANGLE = "°";
	String DEGREE_C = "℃";
	String TIME_FORMAT_REQUEST = "yyyyMMddHHmmss";
	int MAX_RECORDS = 10;
	/**
	 * 7,200,000 ms, which is 2 hours.
	 */
	long TIME_RADER_SPAN_MAX = 7200000;
	/**
	 * One minute in milliseconds, 60,000.
	 */
	long MIN = 60 * 1000;
	float MAP_SH_SIZE = 8;

	public static final double[] TRANSLATION_ERROR = new double[] { -0.00213,
			0.0044199999999999995 };

	/**
	 * Latitude comes first in LatLng: 31.42 north, 121.46 east.
	 */
	public static final LatLng CENTER_POINT = new LatLng(31.420000, 121.460000);
}
