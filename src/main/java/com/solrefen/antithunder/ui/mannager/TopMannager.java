/*
 * Fetches current weather for a header view. The constructor creates an AsynchronousUtil and
 * registers onWork, and start() requests the URL from UrlLib.getTopUrl. onConnectComplete decodes
 * the bytes and parses the first element of a JSON array into TopObject with Gson. It then writes
 * weather with temperature, wind with level, and rainfall into root's TextViews and reveals
 * line_weather_parent.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.AsynchronousUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import org.json.JSONArray;

public class TopMannager {
	Context context;
	AsynchronousUtil asUtil;
	ViewGroup root;
	/**
	 * Field names are capitalized because Gson maps JSON keys to field names by default.
	 */
	class TopObject {
		String Rain;
		String Time;
		String Weather;
		String Tmp;
		String Wind;
		String WindLev;

		public void setTime(String time) {
			this.Time = time;
		}

		public void setWeather(String weather) {
			this.Weather = weather;
		}

		public void setTmp(String tmp) {
			this.Tmp = tmp;
		}

		public void setWind(String wind) {
			this.Wind = wind;
		}

		public void setWindLev(String windLev) {
			this.WindLev = windLev;
		}

		public void setRain(String rain) {
			this.Rain = rain;
		}

		public String getTime() {
			return Time;
		}

		public String getWeather() {
			return Weather;
		}

		public String getTmp() {
			return Tmp;
		}

		public String getWind() {
			return Wind;
		}

		public String getWindLev() {
			return WindLev;
		}

		public String getRain() {
			return Rain;
		}

	}

	TopObject tob;

	AsynchronousUtil.OnAsynchronousWork onWork = new AsynchronousUtil.OnAsynchronousWork() {
		@Override
		public void onConnectReady() {

		}

		// Sets views directly, so it relies on AsynchronousUtil calling it on the UI thread.
		@Override
		public void onConnectComplete(byte[] data) {
			try {
				// Decodes with the platform default charset.
				String json = new String(data);
				json = JsonPare.pareJson(json);
				JSONArray ja = new JSONArray(json);
				Gson gson = new Gson();
				// Only element 0 is read. An empty array throws and is caught below.
				tob = gson.fromJson(ja.getString(0), TopObject.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here leaves the text views and line_weather_parent as they were.
				return;
			}

			((TextView) root.findViewById(R.id.txt_1)).setText(tob.getWeather()
					+ "　" + tob.getTmp() + "℃");
			((TextView) root.findViewById(R.id.txt_2)).setText(tob.getWind()
					+ "　" + tob.getWindLev() + "级");
			((TextView) root.findViewById(R.id.txt_3)).setText("雨量："
					+ tob.getRain() + " mm");
			root.findViewById(R.id.line_weather_parent)
					.setVisibility(View.VISIBLE);
		}

	};

	public TopMannager(ViewGroup root, Context context) {
		this.root = root;
		this.context = context;
		// init must run here because start() uses asUtil without checking it.
		init();
	}

	public void start() {
		String url = UrlLib.getTopUrl(context);
		asUtil.start(null, url);
	}

	private void init() {
		asUtil = new AsynchronousUtil();
		asUtil.setOnWork(onWork);
	}

}
