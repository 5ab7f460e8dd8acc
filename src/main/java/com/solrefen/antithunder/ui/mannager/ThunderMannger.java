/*
 * Downloads records for the last two hours from the radar URL. downData formats now and now minus
 * two hours as yyyyMMddHHmmss and requests that window on a background thread. It parses the JSON
 * list with Gson into tds and posts WHAT_DOWN_OK to the handler, which passes it straight to the
 * superclass.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.object.DisasterObject;
import com.solrefen.antithunder.object.ThunderObject;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThunderMannger {
	AMap aMap;
	List<ThunderObject> tds;
	List<Marker> markers = new ArrayList<Marker>();
	static final int WHAT_DOWN_OK = 999;
	Context context;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private void downData() {
		new Thread() {
			public void run() {
				super.run();
				// The format uses the device's default time zone for both ends of the window.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date();
				String timeE = df.format(date);
				long start = date.getTime();
				// 2*60*60*1000 = 7,200,000 ms, so an end of 14:30:00 gives a start of 12:30:00.
				// Before 02:00 the start falls on the previous day.
				start = start - 2 * 60 * 60 * 1000;
				String timeS = df.format(start);

				String url = UrlLib.getRaderUrl(timeS, timeE);
				byte[] bs = AppUtil.postViaHttpConnection(null, url);
				try {
					String json = JsonPare.pareJson(bs);
					Gson gson = new Gson();
					Type type = new TypeToken<List<DisasterObject>>() {
					}.getType();
					tds = gson.fromJson(json, type);

					handler.sendEmptyMessage(WHAT_DOWN_OK);
				} catch (Exception e) {
					// On a download or parse failure tds keeps its earlier value and no message is
					// posted.
					e.printStackTrace();
				}

			}
		}.start();

	}
}
