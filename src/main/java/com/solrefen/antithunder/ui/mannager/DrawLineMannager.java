/*
 * Downloads the boundary of the logged-in user's area and draws it on an AMap as red polylines.
 * downData skips the request when no user is stored or the network is down. Otherwise a worker
 * thread parses the reply into points and extent and posts message 999, and the handler calls
 * drawPoints on the thread that built the manager. drawPoints fits the camera to the extent,
 * removes the previous lines and adds one polyline per point list. Every coordinate, including the
 * one from getCenter, is shifted by the two Constans.TRANSLATION_ERROR offsets.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.object.BoundObject;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.util.ArrayList;
import java.util.List;

public class DrawLineMannager {
	
	/**
	 * These offsets are added to every server coordinate before it reaches the map: index 0 to
	 * latitude, index 1 to longitude.
	 */
	double latOffset = Constans.TRANSLATION_ERROR[0];
	double lngOffset = Constans.TRANSLATION_ERROR[1];
	
	BoundObject.ExtentOb extent;
	List<Polyline> lines;
	/**
	 * The outer list holds one entry per polyline, each a list of pairs. drawPoints reads index 1
	 * of a pair as latitude and index 0 as longitude.
	 */
	List<List<List<Double>>> points;
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Because of the check on points, an empty boundary never moves the camera or clears
			// the old lines.
			if(msg.what == 999 && points != null && points.size() != 0){
				drawPoints();
			}
		}
		
	};
	
	Context context;
	AMap aMap;
	
	public DrawLineMannager(Context context,AMap aMap){
		this.context = context;
		this.aMap = aMap;
	}
	
	/**
	 * mUser is set only after a successful parse, so it names the user whose boundary is held, not
	 * necessarily the current login.
	 */
	String mUser = "";
	LatLngBounds mBounds = null;
	
	public String getmUser(){
		return mUser;
	}

	public void downData(){
		final String user = SharePreferenceUtil.getUserName(context);
		if(user ==null || user.equals("") || !AppUtil.checkNetworkStatus(context))
			return;
		new Thread(){
			@Override
			public void run() {
				super.run();
				String url = UrlLib.getAreaUrl(user);
				byte[] bytes = AppUtil.postViaHttpConnection(null, url);
				String data = null;
				if(bytes != null){
				try {
					data = new String(bytes);
					data = JsonPare.pareJson(data);
				
					Gson gson = new Gson();
					BoundObject bob = gson.fromJson(data, BoundObject.class);
					points = bob.getPoints();
					extent = bob.getExtent();
					mUser = user;
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 444;
					Bundle bundle = new Bundle();
					bundle.putString("msg", data);
					msg.setData(bundle);
				}
				}
			}
		}.start();
	}
	
	private void drawPoints(){
		// For example, extent bottom 31.0 and left 121.0 with offsets 0.1 and 0.2 give a
		// south-west corner of (31.1, 121.2).
		LatLng sw = new LatLng(extent.getBottom()+latOffset, extent.getLeft()+lngOffset);
		LatLng ne = new LatLng(extent.getTop()+latOffset, extent.getRight()+lngOffset);
		LatLngBounds bounds =  new LatLngBounds(sw, ne);
		mBounds = bounds;
		// The 50dp padding keeps the outline off the map edges when the zoom is chosen.
		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, AppUtil.dip2px(context, 50));
		//自动调整zoom等级
		try{
			aMap.moveCamera(update);
			// Only the outline drawn before is removed; the other layers stay on the map.
			if(lines != null)
				for(Polyline p : lines){
					p.remove();
				}
			lines = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//每封装一组所有节点链接，添加到map中
		for(List<List<Double>> l : points){
			List<LatLng> lngs = new ArrayList<LatLng>();
			for(List<Double> l2 : l){//收集节点坐标
				LatLng point = new LatLng(l2.get(1)+latOffset, l2.get(0)+lngOffset);
				lngs.add(point);
			}
			//设置画线样式
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.addAll(lngs).color(Color.RED)
			.setDottedLine(false).width(5);
			// lines was set to null above, so the first point list creates a new list.
			if(lines == null)
				lines = new ArrayList<Polyline>();
			Polyline line = aMap.addPolyline(polylineOptions);
			lines.add(line);
		}
	}
	
	public void setLineVisible(boolean isVisible){
		if(lines != null)
			for(Polyline p : lines){
				p.setVisible(isVisible);
			}
	}
	
	public LatLngBounds getExtent(){
		return mBounds;
	}
	
	public LatLng getCenter(){
		LatLng c;
		try{
			// The center is the plain average of the raw extent sides, taken before the offsets
			// are added. For example, left 121.0 and right 122.0 give 121.5. Before any download
			// extent is null, and the catch returns Constans.CENTER_POINT instead.
			double x = (extent.getLeft() + extent.getRight())/2;
			double y = (extent.getBottom() + extent.getTop())/2;
			c = new LatLng(y+Constans.TRANSLATION_ERROR[0], x+Constans.TRANSLATION_ERROR[1]);
		}catch(Exception e){
			c = Constans.CENTER_POINT;
		}
		return c; 
	}
}
