/*
 * Fetches the hourly forecast on a worker thread and drops entries before the current hour.
 * Through a Handler message, it then appends one cell per remaining hour to
 * view_weather_hour_parent inside root. Nothing loads until downData is called, and the list whs
 * is set by the worker and read by initView only after the message.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.WeatherHour;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DrawableIdUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherHourMannager {
	static final int WHAT_DOWN_OK = 666;
	View root;
	Context context;
	List<WeatherHour> whs = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == WHAT_DOWN_OK){
				initView();
			}
		};
	};
	public WeatherHourMannager(View root, Context context) {
		this.root = root;
		this.context = context;
	}

	@SuppressWarnings("serial")
	public void downData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String url = UrlLib.getWeatherHourUrl();
				byte[] data = AppUtil.postViaHttpConnection(null, url);
				// A failed download leaves the strip as it is.
				if(data == null){
					return;
				}
				try {
					String json = new String(data);
					json = JsonPare.pareJson(json);
					Gson gson = new Gson();
					Type type = new TypeToken<List<WeatherHour>>() {
					}.getType();
					whs = gson.fromJson(json, type);
					// Trimming happens on the worker before the message, so initView only sees
					// hours from now on. A null list from Gson makes deleteBefore throw, which is
					// caught below and sends no message.
					whs = deleteBefore(whs);
					handler.sendEmptyMessage(WHAT_DOWN_OK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Cells are appended without clearing the parent, so each completed download adds another set.
	 */
	private void initView(){
		for(WeatherHour wh : whs){
			LinearLayout v = createHourView(wh);
			
			LinearLayout parent = (LinearLayout) root.findViewById(R.id.view_weather_hour_parent);
			parent.addView(v);
		}
	}
	
	private LinearLayout createHourView(WeatherHour wh){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_weather_hour, null);
		// Each cell is one fifth of the display width, so five fill the screen; at 1080 px wide a
		// cell is 216 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/5, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
		((TextView)v.findViewById(R.id.txt_weatherhour_1)).setText(wh.getTime());
		((TextView)v.findViewById(R.id.txt_weatherhour_2)).setText((wh.getHighTmp() + "℃"));
		String main = DrawableIdUtil.getMainWeather(context, wh.getWeather());
		int id = DrawableIdUtil.getWeatherIdByString(main);
		((ImageView)v.findViewById(R.id.img_weatherhour_1)).setImageResource(id);
		return v;
	}
	
	/**
	 * Keeps every entry from the first one whose hour equals the current local hour through to the
	 * end. With the clock at 14 and hours 12, 13, 14, 15 it returns 14 and 15; if no entry
	 * matches, the result is empty.
	 */
	private List<WeatherHour> deleteBefore(List<WeatherHour> all){
		List<WeatherHour> after = new ArrayList<WeatherHour>();
		Date date = new Date();
		boolean start = false;
		for(WeatherHour wh : all){
			if(wh.getTimeHour() == date.getHours()){
				start = true;
			}
			if(start){
				after.add(wh);
			}
		}
		return after;
	}

}
