/*
 * Fetches the daily forecast on a worker thread and parses it with Gson into WeatherDay objects,
 * then posts a message to a Handler that rebuilds one row per day inside view_weather_base of
 * root. The download starts in the constructor, so a listener set through setOnWeatherDownOK is
 * only called if it is in place before that message is handled. The list wtds is written by the
 * worker and read by the handler only after the message is sent.
 */
package com.solrefen.antithunder.ui.mannager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.WeatherDay;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DrawableIdUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.util.List;

public class WeatherDayMannager {
	static int WHAT_DOWN_OK = 666;
	ViewGroup root;
	Context context;
	OnWeatherDownOK onWeatherDownOK;
	List<WeatherDay> wtds = null;

	@SuppressLint("HandlerLeak")
	public WeatherDayMannager(ViewGroup root, Context context) {
		this.root = root;
		this.context = context;
		// Field initializers, handler among them, run before this body, so the worker thread
		// always has a handler to post to.
		downData();
	}
	
	@SuppressWarnings("serial")
	public void downData(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				String url = UrlLib.getWeatherDayUrl();
				byte[] data = AppUtil.postViaHttpConnection(null, url);
				String json = null;
				if(data != null){
					try {
						json = new String(data);
						Log.i("mytag", json);
						json = JsonPare.pareJson(json);
						Log.i("mytag", json);
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the element type
						// List<WeatherDay>, which Gson needs because the generic type is erased at
						// run time.
						Type type = new TypeToken<List<WeatherDay>>(){}.getType();
						wtds = gson.fromJson(json, type);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(json);
					}
					// Only a non-empty list triggers the rebuild, and a null response body skips
					// this check and sends nothing.
					if(wtds != null && wtds.size() != 0){
						handler.sendEmptyMessage(WHAT_DOWN_OK);
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * The handler belongs to the looper of the thread that builds the manager, so initView and the
	 * listener run there, where views may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == WHAT_DOWN_OK){
				initView();
				if(onWeatherDownOK != null){
					onWeatherDownOK.onWeaterDownOK();
				}
			}
		}
	};
	
	/**
	 * Clearing first makes each successful download replace the rows instead of adding to them.
	 */
	private void initView(){
		((LinearLayout)root.findViewById(R.id.view_weather_base)).removeAllViews();
		for(int i=0; i<wtds.size(); i++){
			View view = createWtdItem(wtds.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout)root.findViewById(R.id.view_weather_base)).addView(view, params);
			// Only the first day row shows its hori strip and starts the hourly download for it.
			if(i == 0){
				View w = view.findViewById(R.id.hori);
				w.setVisibility(View.VISIBLE);
				WeatherHourMannager whm = new WeatherHourMannager(w, context);
				whm.downData();
			}
		}
		
	}
	
	private View createWtdItem(WeatherDay wtd){
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_weather_day, null);
		ViewHelper h = new ViewHelper(view);
		// The date is reformatted from yyyy-MM-dd to MM-dd and joined with its weekday, giving a
		// label of the form MM-dd/week.
		String time = AppUtil.timeFormat("yyyy-MM-dd", "MM-dd", wtd.getTime());
		String week = AppUtil.timeToWeek("yyyy-MM-dd", wtd.getTime());
		h.findTextView(R.id.item_wtd_week).setText(time + "/" + week);
		String main = DrawableIdUtil.getMainWeather(context, wtd.getDay());
		int id = DrawableIdUtil.getWeatherIdByString(main);
		((ImageView)view.findViewById(R.id.item_wtd_img)).setImageResource(id);
		h.findTextView(R.id.item_wtd_wind).setText(wtd.getWind() + "\n" + wtd.getWindLev());
		h.findTextView(R.id.item_wtd_lowtem).setText(wtd.getLowTmp() + "/" + wtd.getHighTmp()  + "  ℃");
		return view;
	}
	 
	class ViewHelper{
		View v;
		public ViewHelper(View v) {
			this.v = v;
		}
		public TextView findTextView(int id){
			return (TextView) v.findViewById(id);
		}
	}

	public void setOnWeatherDownOK(OnWeatherDownOK onWeatherDownOK) {
		this.onWeatherDownOK = onWeatherDownOK;
	}
	interface OnWeatherDownOK{
		public void onWeaterDownOK();
	}
}
