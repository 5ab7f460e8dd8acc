/*
 * Fetches waterlogging points from a server on a background thread, parses the response's data
 * field with Gson into JishuiObject items, and plots each one as a map marker labelled with its
 * value in metres. downData stores the parsed list in whs and posts message 999. The handler then
 * draws the points, or posts 444 to show a toast when the list is null or empty. Markers are
 * tracked in markers so that drawPoints and removeAll can remove earlier ones.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.JishuiObject;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JishuiManager {
	
	Context context;
	AMap aMap;
	
	double latOffset = Constans.TRANSLATION_ERROR[0];
	double lngOffset = Constans.TRANSLATION_ERROR[1];
	
	/**
	 * Message 999 means a download finished; 444 means there is nothing to show, either from an
	 * empty list or from a parse failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 999){
				if(whs != null&& whs.size()!=0){
					drawPoints();
				}else{
					Message msg2 = new Message();
					msg2.what = 444;
					handler.sendMessage(msg2);
				}
			}else if(msg.what == 444){
				Toast.makeText(context, "当前无积水数据", Toast.LENGTH_SHORT).show();
			}
		};
	};
	List<JishuiObject> whs = null;
	List<Marker> markers = new ArrayList<Marker>();
	
	public JishuiManager(Context context,AMap aMap){
		this.context = context;
		this.aMap = aMap;
	}
	
	public void downData(){
		String userName = SharePreferenceUtil.getUserName(context);
		// With no stored user name nothing is fetched and no message is posted.
		if(userName == null || userName.equals("") ){
			return ;
		}
		// When offline the method returns silently without a toast.
		if (AppUtil.checkNetworkStatus(context)) {
			new Thread(){
				public void run() {
					super.run();
					String url = UrlLib.getJishuiUrl();
					// A null response posts no message, so neither markers nor a toast appear.
					byte[] resp_byte = AppUtil.postViaHttpConnection(null, url);
					if (resp_byte != null) {
						try {
							String str = new String(resp_byte);
							String body = JsonPare.pareJson(str).getData();
							Gson gson = new Gson();
							Type type = new TypeToken<List<JishuiObject>>() {}.getType();
							// whs is written here on the worker thread and read later by the
							// handler and drawPoints.
							whs = gson.fromJson(body, type);
							handler.sendEmptyMessage(999);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 444;
							handler.sendMessage(msg);
						}

					}
				};
			}.start();
			
		}
	}
	
	public void drawPoints() {
		// Removing the previous markers first keeps repeated downloads from stacking duplicate
		// markers on the map.
		if (markers.size() != 0) {
			for (Marker m : markers) {
				m.remove();
			}
		}
		markers = new ArrayList<Marker>();
		
		if (whs != null && whs.size() != 0) {
			for (JishuiObject p : whs) {
				// Each point is shifted by the fixed offsets latOffset and lngOffset before plotting; for
				// example LAT 31.2 with latOffset 0.001 plots at 31.201.
				LatLng position = new LatLng(p.getLAT()+latOffset, p.getLON()+lngOffset);
				String pm_val = p.getValue()+"m";
				Marker marker = aMap.addMarker(new MarkerOptions().position(position)
						.icon(BitmapDescriptorFactory.fromView(getMyView(pm_val))));
				// Attaching the source object lets it be read back from the marker later.
				marker.setObject(p);
				markers.add(marker);
			}
		}

	}

	/**
	 * 生成显示数值的标记视图
	 */
	protected View getMyView(String pm_val) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent because it is only rendered into a bitmap by
		// fromView.
		View v = inflater.inflate(R.layout.mymark, null);
		TextView tv_val = (TextView) v.findViewById(R.id.marker_tv_val);
		tv_val.setText(pm_val);
		return v;
	}
	
	/**
	 * Only the markers are cleared; whs is kept, so drawPoints can redraw without downloading
	 * again.
	 */
	public void removeAll(){
		for(Marker m:markers){
			m.remove();
		}
		markers = new ArrayList<Marker>();
	}
}
