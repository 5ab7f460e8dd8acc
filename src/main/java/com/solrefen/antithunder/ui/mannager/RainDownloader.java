/*
 * Fetches a rain forecast for the device's current position. downRainForcast asks LocationMannager
 * for a location fix. The listener stores a usable fix in mLatLng and calls downData, which
 * downloads and parses the forecast with Gson on a new background thread. The worker then posts
 * message 999 to the handler, which hands the same list to FragmentChart and to the
 * OnRainDataReady callback on the handler's thread. setOnReady must be called before a download
 * completes, because the handler calls onReady without checking it.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.object.WeatherChart;
import com.solrefen.antithunder.ui.fragment.FragmentChart;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.util.List;

public class RainDownloader {
	Context context;
	LatLng mLatLng;

	List<WeatherChart> rains;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * building it on the main thread puts the chart update and the callback there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 999) {
				FragmentChart.getInstance().setRains(rains);
				onReady.onReady(rains);
			}
		}
	};

	public RainDownloader(Context context) {
		this.context = context;

	}
    OnRainDataReady onReady;
	public void setOnReady(OnRainDataReady onReady) {
		this.onReady = onReady;
	}

	private void getCurrentLocation() {
		
		LocationMannager mannager = new LocationMannager(context);
		mannager.startLoction(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null)
					Log.i("mytag", "RainDownloader #24 :onLocationChanged :"
							+ amapLocation.getLongitude() + "  "
							+ amapLocation.getLatitude() + "  code: "  + amapLocation.getErrorInfo() + amapLocation.getErrorCode());
				// A null fix or a longitude of exactly 0 is treated as no fix. A latitude of
				// exactly 0 also skips the download below, so both coordinates must be non-zero.
				if (amapLocation == null||amapLocation.getLongitude()==0){
					return;
				}else{
				mLatLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
				// Every callback that passes these checks starts its own download thread, and each
				// one overwrites rains.
				if(mLatLng.latitude!=0)downData();
				}
			}
		}, context);
	}

	public void downRainForcast() {
		getCurrentLocation();
	}

	private void downData() {
		new Thread() {
			public void run() {
				super.run();
				String url = UrlLib.getRainForcast(mLatLng);
				byte[] bs = AppUtil.postViaHttpConnection(null, url);
				try {
					String json = JsonPare.pareJson(bs);
					// Every occurrence of "DateTime" in the text, whether key or value, becomes
					// "Datetime" before Gson maps names to fields.
					json = json.replaceAll("DateTime", "Datetime");
					Gson gson = new Gson();
					Type type = new TypeToken<List<WeatherChart>>() {
					}.getType();
					rains = gson.fromJson(json, type);
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}
	
	public interface OnRainDataReady{
		void onReady(List<WeatherChart> rains);
	}

}
