/*
 * Maps weather text and push warnings to drawable resource ids. getMainWeather picks a known
 * weather name out of a longer description, and getWeatherIdByString turns an exact weather name
 * into its icon id. getWarnIdByString builds a resource name from the cn2py form of the warning
 * type plus a level code, then looks that drawable up by name.
 */
package com.solrefen.antithunder.utils;

import android.content.Context;
import android.content.res.Resources;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.PushObject;

public class DrawableIdUtil {


	/**
	 * Scans from the end of weather_names, so a later entry wins when w contains several names;
	 * "" (no icon) if none is found.
	 */
	public static String getMainWeather(Context context, String w) {// 根据天气描述获取主要天气名称
		String[] weathers = context.getResources().getStringArray(R.array.weather_names);
		String s = "";
		int length = weathers.length;
		for (int i = length - 1; i >= 0; i--) {// 从weathers数组末尾开始找出w包含的元素
			String weather = weathers[i];
			// indexOf matches substrings, so an entry found inside a longer name (暴雨 inside 大暴雨)
			// also matches; the array order decides which one wins.
			if (w.indexOf(weather) != -1) {
				s = weathers[i];
				break;
			}
		}
		return s;
	}

	public static int getWeatherIdByString(String weather) {// 根据天气获取图标id
		int id = 0;
		// A switch on a String throws NullPointerException for null; a name outside these cases,
		// such as the no-match result of getMainWeather, leaves id at 0.
		switch (weather) {
		case "晴":
			id = R.drawable.w00;
			break;
		case "多云":
			id = R.drawable.w01;
			break;
		case "阴":
			id = R.drawable.w02;
			break;
		case "阵雨":
			id = R.drawable.w03;
			break;
		case "雷阵雨":
			id = R.drawable.w04;
			break;
		case "冰雹":
			id = R.drawable.w05;
			break;
		case "雨夹雪":
			id = R.drawable.w06;
			break;
		case "小雨":
			id = R.drawable.w07;
			break;
		case "中雨":
			id = R.drawable.w08;
			break;
		case "大雨":
			id = R.drawable.w09;
			break;
		case "暴雨":
			id = R.drawable.w10;
			break;
		case "大暴雨":
			id = R.drawable.w11;
			break;
		case "特大暴雨":
			id = R.drawable.w12;
			break;
		case "阵雪":
			id = R.drawable.w13;
			break;
		case "小雪":
			id = R.drawable.w14;
			break;
		case "中雪":
			id = R.drawable.w15;
			break;
		case "大雪":
			id = R.drawable.w16;
			break;
		case "暴雪":
			id = R.drawable.w17;
			break;
		case "雾":
			id = R.drawable.w18;
			break;
		case "冻雨":
			id = R.drawable.w19;
			break;
		case "沙尘暴":
			id = R.drawable.w20;
			break;
		case "浮尘":
			id = R.drawable.w29;
			break;
		case "扬沙":
			id = R.drawable.w30;
			break;
		case "强沙尘暴":
			id = R.drawable.w31;
			break;
		case "霾":
			id = R.drawable.w32;
			break;

		default:
			break;
		}
		return id;
	}

	public static int getWarnIdByString(Context context, PushObject pob) {// 根据预警信息获取图标id
		String name = PinyinUtil.cn2py(pob.getTYPE());
		String level = pob.getLEVEL();
		// For typeLevel 1, the colour characters 红, 橙, 黄 and 蓝 (red, orange, yellow, blue) become
		// 1 to 4 while the warning is active and 5 to 8 once it is relieved.
		if (pob.getTypeLevel() == 1) {
			if (!pob.isRelieve()) {
				if (level.indexOf("红") != -1) {
					level = "1";
				} else if (level.indexOf("橙") != -1) {
					level = "2";
				} else if (level.indexOf("黄") != -1) {
					level = "3";
				} else if (level.indexOf("蓝") != -1) {
					level = "4";
				}
			} else {
				if (level.indexOf("红") != -1) {
					level = "5";
				} else if (level.indexOf("橙") != -1) {
					level = "6";
				} else if (level.indexOf("黄") != -1) {
					level = "7";
				} else if (level.indexOf("蓝") != -1) {
					level = "8";
				}
			}
		} else if (pob.getTypeLevel() == 2) {
			if (!pob.isRelieve()) {
				if (level.indexOf("红") != -1) {
					level = "1";
				} else if (level.indexOf("橙") != -1) {
					level = "2";
				} else if (level.indexOf("黄") != -1) {
					level = "3";
				} else if (level.indexOf("蓝") != -1) {
					level = "4";
				}
			} else {
				level = "5";
			}
		}
		// Any other typeLevel, or a level holding none of the four colours, keeps the raw level
		// text. Example: typeLevel 1, relieved, with a level containing 橙, gives cn2py(type) +
		// "_6".
		name += "_" + level;
		Resources r = context.getResources();
		// getIdentifier returns 0 when no drawable has that name.
		return r.getIdentifier(name, "drawable", context.getPackageName());
	}
}
