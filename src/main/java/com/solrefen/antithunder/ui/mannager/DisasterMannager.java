/*
 * Places one icon marker for each disaster report on an AMap. Construction starts a download on a
 * worker thread, which stores the parsed list in dsts. It then messages the handler, so
 * drawWarningOnMap runs on the thread that created the manager and replaces all markers with new
 * ones. showWarning then toggles those markers and draws them again when their count no longer
 * matches dsts. removeAll takes the markers off the map but keeps dsts.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.DisasterObject;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisasterMannager {
	
	Context context;
	/**
	 * drawWarningOnMap keeps this list index-aligned with dsts: marker i carries dsts item i as
	 * its object.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	AMap aMap;
	List<DisasterObject> dsts;
	
	//常量
	static final int WHAT_DOWN_OK = 999;
	
	public DisasterMannager(Context context,AMap aMap){
		this.context = context;
		this.aMap = aMap;
		downData();
	}
	
	public void removeAll(){
		for(Marker m : markers){
			m.remove();
		}
		// A fresh list leaves markers empty, so the next showWarning(true) sees a size mismatch
		// with dsts and redraws.
		markers = new ArrayList<Marker>();
	}
	
	/**
	 * Shows or hides the markers of dsts; when removeAll() or a new download has left them out of
	 * step with dsts, showing draws them again first.
	 */
	public synchronized void showWarning(boolean isVisible){
		if(isVisible){//显现图标
			if(dsts == null || dsts.size() ==0){//尚未加载数据
				downData();
			}else{//已加载数据直接显示
				if(markers.size() != dsts.size())
					drawWarningOnMap();
				for(int i=0;i<dsts.size();i++){
					markers.get(i).setVisible(true);
				}
			}
			
		}else if(dsts != null){//隐藏图标
			for(int i=0;i<markers.size();i++){
				markers.get(i).setVisible(false);
			}
		}
	}
	
	//处理线程回调
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler was created with the manager, so it runs on that thread's Looper.
			// Markers are therefore added there, not on the download thread.
			if(msg.what == WHAT_DOWN_OK){
				drawWarningOnMap();
			}
		}
	};
	
	//加载数据
	public void downData(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date d = new Date();
				String cur = sf.format(d);
				Long lastTime = d.getTime() - 1000*60*60*2;
				String last = sf.format(lastTime);
				
				
				// The request URL is built from the stored user name. Any exception while parsing
				// is printed and no message is sent, so the map keeps its previous markers.
				byte[] b = AppUtil.postViaHttpConnection(null, UrlLib.getDisersterUrl(SharePreferenceUtil.getUserName(context)));
				try {
					String data = JsonPare.pareJson(b);
					Gson gson = new Gson();
					Type type = new TypeToken<List<DisasterObject>>(){}.getType();
					// dsts is replaced as a whole before the handler is told, so drawing reads the
					// new list.
					dsts = gson.fromJson(data, type);
					handler.sendEmptyMessage(WHAT_DOWN_OK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//绘制灾情
	private void drawWarningOnMap(){
		//清除旧图标
		if(markers.size() != 0){
			for(Marker m : markers){
                 m.remove();
            }
		}
		markers = new ArrayList<Marker>();
		
		if(dsts != null && dsts.size() != 0){
			for(int i=0;i<dsts.size();i++){
				LatLng position = new LatLng(dsts.get(i).getLat(), dsts.get(i).getLon());
				
				Bitmap bm = null;
				DisasterObject dob = dsts.get(i);
				Log.i("mytag", "DisasterObject getTYPE = "+dob.getType());
				int rid = 0;
				// Codes "01" to "04" each pick an icon; any other code leaves rid at 0.
				switch (dob.getType()) {
				case "01":
					rid = R.drawable.baoyu;
					break;
				case "02":
					rid = R.drawable.leidian;
					break;
				case "03":
					rid = R.drawable.dafeng;
					break;
				case "04":
					rid = R.drawable.qita;
					break;
				default:
					break;
				}
				bm = BitmapFactory.decodeResource(context.getResources(), rid);
				// The decoded icon is scaled to 30dp in pixels through AppUtil.resizeBitmap.
				bm = AppUtil.resizeBitmap(bm, AppUtil.dip2px(context, 30));
				
				MarkerOptions ms = new MarkerOptions();
				// zIndex 6 decides how these markers stack against overlays with other z-indexes.
				ms.icon(BitmapDescriptorFactory.fromBitmap(bm))
				.position(position).zIndex(6);
				Marker marker = aMap.addMarker(ms);
				// The report is attached to the marker, so getObject on that marker returns it.
				marker.setObject(dsts.get(i));
				markers.add(marker);
			}
		}
	}
}
