/*
 * Downloads the current typhoon list and draws it on an AMap: observed track points, black track
 * lines, dotted forecast tracks coloured by their way value, and a popup with wind-radius circles
 * for one chosen point. downData fetches and parses on a worker thread, stores the sorted observed
 * tracks in typhoonListReal, computes typhoonBounds, then posts messages to handler, which does
 * all drawing on the thread that built the manager. Message 999 clears and redraws the observed
 * tracks and is sent before any 888 message, because it replaces markers and mLines while forecast
 * drawing only appends to them. markers, mLines, mCircles and winMarker keep every overlay so the
 * hide methods can reach them.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.TyphoonData;
import com.solrefen.antithunder.object.TyphoonData.ForacastTyphoonData;
import com.solrefen.antithunder.object.TyphoonPoint;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.BMapUtil;
import com.solrefen.antithunder.utils.BoundsBuilder;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TyphoonMannagerNew2 {
	//data
    DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * One list per typhoon, each holding its observed points in TyphoonPoint's own sort order;
	 * downData swaps in a whole new outer list, and the drawing and bounds code only read it.
	 */
	List<List<TyphoonPoint>> typhoonListReal = new ArrayList<>();
	
	//map
    AMap aMap;
    /**
     * Box around every observed point of every typhoon, set by caculateBound before message 999
     * moves the camera to it.
     */
    LatLngBounds typhoonBounds;
    
	//ui
    List<Marker> markers = new ArrayList<>();
    /**
     * Track segments: drawTyphoonLineReal removes every entry and starts a new list, then
     * drawTyphoonLineForacest appends forecast segments, so the list holds both kinds; markers
     * above works the same way for point markers.
     */
    List<Polyline> mLines = new ArrayList<>();
    /**
     * Wind-radius circles drawn around the point whose popup is open.
     */
    List<Circle> mCircles = new ArrayList<>();
    /**
     * Popup drawn as a map marker; at most one exists at a time because onTyphoonClicked removes
     * the previous one first.
     */
    Marker winMarker;
    
    Context context;
    CameraPosition lastCamera;

    public TyphoonMannagerNew2(Context context, AMap aMap){
        this.aMap = aMap;
        // Until the first redraw, getLastCamera returns the camera as it was when the manager was
        // built, so the map must already be usable here.
        lastCamera = aMap.getCameraPosition();
        this.context = context;
        wayList = new ArrayList<>();
        wayList.add("中国");//China
        wayList.add("中国香港");//Hong Kong
        wayList.add("中国台湾");//Taiwan
        wayList.add("美国");//USA
        wayList.add("韩国");//Korea
        wayList.add("日本");//Japan
        wayList.add("欧洲");//Europe
    }
    /**
     * Returns the camera from just before the most recent fit to the typhoons, or the
     * construction-time camera if none has been drawn yet.
     */
    public CameraPosition getLastCamera() {
        return lastCamera;
    }

    List<String> wayList;
    
    private void getForecastPoints(final List<TyphoonPoint> realPointList,String way){
        new Thread(){

            @Override
            public void run() {
                super.run();
                for (int i =realPointList.size()-1; i >= 0; i--) {
                    try {
                    	TyphoonPoint p = realPointList.get(i);
                    	String strDateTime = dateFormat2.format(dateFormat1.parse(p.getDateTime()));
                        String url = UrlLib.getTyphoonForecastPoints(context, p.getTFBH(), way, strDateTime);

                        
                        byte[] data = AppUtil.postViaHttpConnection(null, url);
                        if (data == null) {
                            continue;
                        }
                        String json = new String(data);
                        
                        String[] resultAndMessage = JsonPare.pareResultAndMessage(json);
                        if (resultAndMessage[0] != null) {
                        	
                            json=JsonPare.pareJson(json).getData();

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<TyphoonPoint>>() {
                            }.getType();
                            List<TyphoonPoint> pointList = gson.fromJson(json, type);

                            pointList.add(p);
                            Collections.sort(pointList);
                            
                            if (pointList != null &&pointList.size() != 0) {
								caculateBound();

                                Message message = new Message();
                                message.obj = pointList;
                                message.what = 888;
                                handler.sendMessage(message);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    /**
     * 查询台风列表，没有台风则提示当前无台风
     */
    public void downData(){
                // Without a network nothing happens at all, not even the no-typhoon toast. The
                // request, parsing and list building run on a worker thread, and results reach the
                // map only through handler messages.
                if (AppUtil.checkNetworkStatus(context)) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String url = UrlLib.getAllTyphoonDataUrl_New(context);
                            // A null response ends the thread with no message, so no toast appears
                            // and the map keeps what it showed.
                            byte[] data = AppUtil.postViaHttpConnection(null, url);
                            if(data!=null) {
                                try {

                                    String json = new String(data);
                                    // A null first element is treated as no data: message 444
                                    // shows the no-typhoon toast.
                                    String[] resultAndMessage = JsonPare.pareResultAndMessage(json);
                                    if (resultAndMessage[0] == null) {
                                        Message message = new Message();
                                        message.what = 444;
                                        handler.sendMessage(message);
                                    } else {
                                        // The envelope's data field holds the typhoon array as
                                        // JSON text, which Gson maps onto TyphoonData objects.
                                        json = JsonPare.pareJson(json).getData();
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<List<TyphoonData>>() {
                                        }.getType();
                                        List<TyphoonData> typhoonList = gson.fromJson(json, type);

                                        // A null or empty list gets the same toast as a failed
                                        // result.
                                        if (typhoonList != null && typhoonList.size() > 0) {
                                        	// A fresh list replaces the old one, so tracks from an
                                        	// earlier download are never mixed with the new ones.
                                        	// It is filled before it replaces the one the UI draws from.
                                        	List<List<TyphoonPoint>> realList = new ArrayList<>();

                                        	for (TyphoonData td:typhoonList) {
                                        		List<TyphoonPoint> realPoints = td.getREAL();
                                        		// Sorting each track in place matters because the
                                        		// line drawing joins each point to the next one in
                                        		// the list.
                                        		Collections.sort(realPoints);
												realList.add(realPoints);
											}
                                        	typhoonListReal = realList;
                            
                                        	// Bounds are set before message 999 is sent, so the
                                        	// handler never fits the camera to a box from the
                                        	// previous download.
                                        	caculateBound();
                            
                                        	// The handler takes messages in send order, so this
                                        	// redraw, which clears old markers and lines, runs
                                        	// before the forecast overlays are appended and they
                                        	// survive it.
                                        	handler.sendEmptyMessage(999);
                                        	
                                            // Each typhoon may carry several forecasts, one per
                                            // way, and each becomes its own 888 message. A null
                                            // FORECAST list throws into the catch below and ends
                                            // the loop, but the observed tracks were already
                                            // posted.
                                            for (TyphoonData td:typhoonList) {
                                            	List<ForacastTyphoonData> forecastPointsList = td.getFORECAST();
                                            	for (ForacastTyphoonData ftd:forecastPointsList) {
													Message message = new Message();
													
													message.obj = ftd;
													message.what = 888;
													handler.sendMessage(message);
												}
											} 
                            
                                        } else {
                                            Message message = new Message();
                                            message.what = 444;
                                            handler.sendMessage(message);
                                        }

                                    }
                                } catch (Exception e) {
                                    // Parse failures are only logged; no toast appears and
                                    // whatever was already posted stays drawn.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
    }
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the manager
     * and every map call below runs there. Codes: 999 redraws the observed tracks, 444 reports no
     * typhoon, 888 adds one forecast track.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 999) {
                // Saved before moving so getLastCamera can give back the view from before the fit.
                lastCamera = aMap.getCameraPosition();

                // Fits the camera to every observed point with 50 px padding on each side.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(typhoonBounds, 50));

                drawTyphoonPointReal();
                drawTyphoonLineReal();
            }else if (msg.what == 444) {
                Toast.makeText(context, "当前无台风", Toast.LENGTH_SHORT).show();
            }else if (msg.what == 888) {
            	// msg.obj must be a ForacastTyphoonData; any other object under code 888 throws a
            	// ClassCastException here.
            	ForacastTyphoonData foracastTyphoonData = (ForacastTyphoonData) msg.obj;
                String way = foracastTyphoonData.getWay();
            	List<TyphoonPoint> forecastPoints =foracastTyphoonData.getInfo();
                // A null or empty info list draws nothing for that forecast.
                if (forecastPoints != null && forecastPoints.size() > 0) {
                    drawTyphoonPointForecast(forecastPoints);
                    drawTyphoonLineForacest(forecastPoints,way);
                }
            }
        }
    };

    //画台风点
    private void drawTyphoonPoint() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        int wh = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        if (markers != null &&markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers = new ArrayList<>();

    	// isShowCircle is reset for each typhoon, but circlePointTime is kept across typhoons. A later
    	// typhoon moves the popup only if its first period-"0" point is newer than the one already
    	// chosen.
    	boolean isShowCircle = false;
    	Date circlePointTime = null;
        for (List<TyphoonPoint> pointS:typhoonListReal) {
        	isShowCircle = false;
	        for (TyphoonPoint point:pointS) {
	            MarkerOptions options = new MarkerOptions();

	            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
	            v.setImageBitmap(bm);

	            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));
	            options.icon(bd).setInfoWindowOffset(0, 0).position(point.getLatLon()).anchor(0.5f, 0.5f).visible(true);
	            
	            Marker marker = aMap.addMarker(options);
	            marker.setObject(point);
	            markers.add(marker);
                //判断第一个0点的位置
	            if (!isShowCircle&&point.getPeriod().equals("0")) {
                    try { 
                    	
						Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(point.getDateTime());
                        if (circlePointTime != null) {
							if (date.compareTo(circlePointTime) > 0) {
								circlePointTime = date;
								isShowCircle = true;
								showCircle(marker, true);
							}
						}else {
							circlePointTime = date;
							isShowCircle = true;
							showCircle(marker, true);
						}
					} catch (Exception e) {
					}
	            }
	            
	        }
		}
    }
    /**
     * Draws a marker only for points whose period is "0", while drawTyphoonLineReal joins every
     * observed point, so lines may pass positions without a marker. Afterwards it opens the popup
     * for the typhoon whose last point is newest.
     */
    private void drawTyphoonPointReal() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // One 3 dp view is reused as a stamp: each point sets its own image, then the view is
        // copied into a new bitmap, so every marker gets its own icon from a single inflated
        // layout.
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        int wh = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        final LinearLayout pvAnimation = (LinearLayout) inflater.inflate(R.layout.point_anim, null);
        int whAnimation = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams paramsAnimation = new LinearLayout.LayoutParams(whAnimation, whAnimation);
        pvAnimation.setLayoutParams(paramsAnimation);
        ImageView view = (ImageView) pvAnimation.findViewById(R.id.point_view);

        // All old point markers are removed first, including forecast markers from the previous
        // download, since they share this list.
        if (markers != null &&markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers = new ArrayList<>();
        final List<Marker> latestMakers = new ArrayList<>();
        for (List<TyphoonPoint> pointS:typhoonListReal) {
        	for (int i = 0; i < pointS.size(); i++) {
        		TyphoonPoint point = pointS.get(i);
        		// Only period "0" points get a marker here.
        		if (point.getPeriod().equals("0")) {
		            MarkerOptions options = new MarkerOptions();
		
		            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
		            v.setImageBitmap(bm);
		
		            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));
		            options.icon(bd).setInfoWindowOffset(0, 0).position(point.getLatLon()).anchor(0.5f, 0.5f).visible(true);
		            
		            Marker marker = aMap.addMarker(options);
		            marker.setObject(point);
		            markers.add(marker);
	                //记录每个台风的最后一个点
		            if (i == pointS.size()-1) {
		            	latestMakers.add(marker);
		            }
                }
			}
		}
        
        // Newest last point first, because date2.compareTo(date1) reverses time order: a 14:00 end
        // point sorts before an 08:00 one on the same day. On equal times the larger TFBH number
        // comes first, so 12 precedes 11. Equal numbers, unparseable times or non-numeric TFBH all
        // return 1, so such pairs get no consistent order.
        Collections.sort(latestMakers, new Comparator<Marker>() {
			@Override
			public int compare(Marker o1, Marker o2) {
				// 考虑时间 如果相同 考虑编号
				try {
					// Every marker in latestMakers carries the TyphoonPoint set just above, so
					// these casts hold.
					TyphoonPoint info1 = (TyphoonPoint) o1.getObject();
					TyphoonPoint info2 = (TyphoonPoint) o2.getObject();
					Date date1;
					Date date2;
		                date1 =  dateFormat1.parse(info1.getDateTime());
		                date2 =  dateFormat1.parse(info2.getDateTime());
					
					int f=date2.compareTo(date1);
					if(f!=0){
					    return f;
					}
					
					int bh1 = Integer.parseInt(info1.getTFBH());
					int bh2 = Integer.parseInt(info2.getTFBH());
					if (bh1 > bh2) {
						return -1;
					}
					return 1;
				} catch (Exception e) {
					
					return 1;
				}
			}
		});
        // With no candidate no popup opens; otherwise the first, newest one gets the popup, the
        // circles and the camera zoom.
        if (latestMakers != null &&latestMakers.size() > 0) {
            showCircle(latestMakers.get(0),true);
            
        }
    }
    /**
     * Adds a marker for every forecast point, with no period filter and without clearing markers,
     * so the icons join those drawTyphoonPointReal left; the next observed redraw removes them.
     */
    private void drawTyphoonPointForecast(List<TyphoonPoint> pointS) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        int wh = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        for (TyphoonPoint point:pointS) {
            MarkerOptions options = new MarkerOptions();

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
            v.setImageBitmap(bm);

            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));
            options.icon(bd).setInfoWindowOffset(0, 0).position(point.getLatLon()).anchor(0.5f, 0.5f).visible(true);
            
            Marker marker = aMap.addMarker(options);
            marker.setObject(point);
            markers.add(marker);
            
        }

    }

    private void drawTyphoonLine() {
        if (mLines != null &&mLines.size() != 0) {
            for (Polyline polyline : mLines) {
                polyline.remove();
            }
        }
        mLines = new ArrayList<>();
        for (List<TyphoonPoint> pointS:typhoonListReal) {
            for (int i = 0; i < pointS.size()-1; i++) {
                PolylineOptions options = new PolylineOptions();
                TyphoonPoint point1 = pointS.get(i);
                TyphoonPoint point2 = pointS.get(i + 1);

                if (!point2.getPeriod().equals("0")) {
                    options.setDottedLine(true).width(3);
                    //虚线颜色跟前一个点一样
                    if (point1.getPeriod().equals("0")) {
                        for (int j = i; j >= 0; j--) {
                            if (point2.getDateTime().equals(pointS.get(j).getDateTime())) {
                                point1 = pointS.get(j);
                            }
                        }
                    }
                }
                int color = point1.getPathColor();
                options.add(point1.getLatLon(), point2.getLatLon()).zIndex(1).color(color).width(5);
                Polyline polyline = aMap.addPolyline(options);
                mLines.add(polyline);
            }
        }

    }
    /**
     * Joins consecutive observed points of each typhoon with solid black segments, so n points
     * give n - 1 segments and a one-point track gets none. zIndex 1 keeps the lines above the
     * circles at 0.1.
     */
    private void drawTyphoonLineReal() {
        if (mLines != null &&mLines.size() != 0) {
            for (Polyline polyline : mLines) {
                polyline.remove();
            }
        }
        mLines = new ArrayList<>();
        for (List<TyphoonPoint> pointS:typhoonListReal) {
            for (int i = 0; i < pointS.size()-1; i++) {
                PolylineOptions options = new PolylineOptions();
                TyphoonPoint point1 = pointS.get(i);
                TyphoonPoint point2 = pointS.get(i + 1);
                
                //实况路径用黑色实线
                options.add(point1.getLatLon(), point2.getLatLon()).zIndex(1).color(0xFF000000).width(5);
                Polyline polyline = aMap.addPolyline(options);
                mLines.add(polyline);
            }
        }

    }
    /**
     * Draws the forecast as dotted segments appended to mLines, so the next observed redraw
     * removes them too. Each segment takes its colour from its end point for this way: with points
     * A, B, C, segment A-B is coloured by B and B-C by C.
     */
    private void drawTyphoonLineForacest(List<TyphoonPoint> pointS,String way) {

            for (int i = 0; i < pointS.size()-1; i++) {
                PolylineOptions options = new PolylineOptions();
                TyphoonPoint point1 = pointS.get(i);
                TyphoonPoint point2 = pointS.get(i + 1);

                    options.setDottedLine(true);

                int color = point2.getPathColorByWay(way);
                options.add(point1.getLatLon(), point2.getLatLon()).zIndex(1).color(color).setDottedLine(true).width(5);
                Polyline polyline = aMap.addPolyline(options);
                mLines.add(polyline);
            }


    }

    /**
     * Every call in this class passes showPop true, which just delegates to onTyphoonClicked for
     * the popup, circles and camera move.
     */
    private void showCircle(Marker marker,boolean showPop) {
    	if (showPop) {
			onTyphoonClicked(marker);
		}else {
            for (Circle circle : mCircles) {
                try {
                    circle.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TyphoonPoint info = (TyphoonPoint) marker.getObject();

            LatLng tphCenter = new LatLng(info.getLat(), info.getLon());
            if (info.getWR7() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x88FBA4AE)
                        .strokeWidth(5).fillColor(0x05B3278B).radius(1000 * info.getWR7()).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));

            }
            if (info.getWR8() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x88E87FD8)
                        .strokeWidth(5).fillColor(0x10B3278B).radius(1000 * info.getWR8()).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR10() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x88EA45C7)
                        .strokeWidth(5).fillColor(0x15B3278B).radius(1000 * info.getWR10()).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR12() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x887B3CFE)
                        .strokeWidth(5).fillColor(0x25B3278B).radius(1000 * info.getWR12()).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            
            CameraPosition cameraPosition = new CameraPosition(marker.getPosition(), 6f, 0, 0);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

    }
    /**
     * Shows the popup for the marker's point, redraws the wind circles around it and zooms to it;
     * the marker's object must be a TyphoonPoint or the cast below throws.
     */
    public void onTyphoonClicked(Marker marker) {
        Log.i("mytag", "点击了台风点");
        if (winMarker != null) {
            winMarker.remove();
            winMarker = null;
        }
        TyphoonPoint info = (TyphoonPoint) marker.getObject();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.view_typhoon_popup, null);
        ((TextView) v.findViewById(R.id.pop_name)).setText(info.getTFBH() + "  " + info.getCHName() + "(" + info.getENName() + ")");
        ((TextView) v.findViewById(R.id.pop_name_x)).setText(info.getTFBH() + "  " + info.getCHName() + "(" + info.getENName() + ")");

        ((TextView) v.findViewById(R.id.pop_time)).setText("北京时间：" + info.getForecastTime());

        ((TextView) v.findViewById(R.id.pop_time_x)).setText("北京时间：" + info.getDateTime());
        ((TextView) v.findViewById(R.id.pop_center)).setText("中心位置：" + info.getLat() + "°N," + info.getLon() + "°E");
        ((TextView) v.findViewById(R.id.pop_max_power)).setText("台风等级：" + info.getLevel());
        ((TextView) v.findViewById(R.id.pop_speed)).setText("最大风速：" + info.getWind() + " (米/秒)");
        ((TextView) v.findViewById(R.id.pop_pascal)).setText("最低气压：" + info.getPressure() + " (百帕)");
        ((TextView) v.findViewById(R.id.pop_distance)).setText("距离当前：" + info.getDIS() + " (公里)");

        // A radius line shows only below 9998. The value is appended after the label text in the
        // layout, and because the view is freshly inflated on each call, the appends never pile
        // up.
        if (info.getWR7() < 9998) {
            ((TextView) v.findViewById(R.id.pop_7)).append(info.getWR7() + " (公里)");
            ((TextView) v.findViewById(R.id.pop_7)).setVisibility(View.VISIBLE);
        }
        if (info.getWR8() < 9998) {
            ((TextView) v.findViewById(R.id.pop_8)).append(info.getWR8() + " (公里)");
            ((TextView) v.findViewById(R.id.pop_8)).setVisibility(View.VISIBLE);
        }
        if (info.getWR10() < 9998) {
            ((TextView) v.findViewById(R.id.pop_10)).append(info.getWR10() + " (公里)");
            ((TextView) v.findViewById(R.id.pop_10)).setVisibility(View.VISIBLE);
        }
        if (info.getWR12() < 9998) {
            ((TextView) v.findViewById(R.id.pop_12)).append(info.getWR12() + " (公里)");
            ((TextView) v.findViewById(R.id.pop_12)).setVisibility(View.VISIBLE);
        }

        LinearLayout title = (LinearLayout) v.findViewById(R.id.pop_title);
        LinearLayout body = (LinearLayout) v.findViewById(R.id.pop_body);

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) body.getLayoutParams();

        v.destroyDrawingCache();

        // UNSPECIFIED lets the popup take its natural size; the widest line then sets the measured
        // width, which title and body copy so both strips span the whole popup.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);

        //标题和内容宽度与弹窗测量宽度一致
        titleParams.width = v.getMeasuredWidth();
        bodyParams.width = v.getMeasuredWidth();

        title.setLayoutParams(titleParams);
        body.setLayoutParams(bodyParams);
        // The popup is not a real window: the laid-out view becomes a bitmap used as a marker icon
        // at the point, and zIndex 6 puts it above the lines and circles.
        Bitmap bm = BMapUtil.getBitmapFromView(v);

        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(bm)).position(info.getLatLon()).zIndex(6);

        winMarker = aMap.addMarker(options);
        // The object is a Double, not a TyphoonPoint, so code that casts marker objects to
        // TyphoonPoint must not be given this marker.
        winMarker.setObject(9.99);
        
        // Circles from earlier popups are taken off the map before new ones are drawn; removal
        // errors are only logged.
        for (Circle circle : mCircles) {
            try {
                circle.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        LatLng tphCenter = new LatLng(info.getLat(), info.getLon());
        // 9999 marks a missing radius and skips that circle. Radii are in kilometres and
        // multiplied by 1000 for metres, so 250 draws a 250000 m circle. All circles share one
        // centre, and fill alpha rises from 0x05 for grade 7 to 0x25 for grade 12.
        if (info.getWR7() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x88FBA4AE)
                    .strokeWidth(5).fillColor(0x05B3278B).radius(1000 * info.getWR7()).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));

        }
        if (info.getWR8() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x88E87FD8)
                    .strokeWidth(5).fillColor(0x10B3278B).radius(1000 * info.getWR8()).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR10() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x88EA45C7)
                    .strokeWidth(5).fillColor(0x15B3278B).radius(1000 * info.getWR10()).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR12() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x887B3CFE)
                    .strokeWidth(5).fillColor(0x25B3278B).radius(1000 * info.getWR12()).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        
        // Animates to the clicked marker at zoom 6 with no tilt or rotation.
        CameraPosition cameraPosition = new CameraPosition(marker.getPosition(), 6f, 0, 0);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Does nothing when no popup is open.
     */
    public void hideWinpop() {
        if (winMarker != null) {
            winMarker.remove();
            winMarker = null;
        }
    }

    /**
     * Removes the circles from the map but leaves them in mCircles.
     */
    public void hideCircle() {
        for (Circle circle : mCircles) {
            try {
                circle.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only hides overlays; they stay in their lists and are removed by the next redraw. The popup,
     * unlike the rest, is removed outright.
     */
    public void hideTyphoon() {
        for (Marker marker : markers) {
            marker.setVisible(false);
        }
        for (Polyline polyline : mLines) {
            polyline.setVisible(false);
        }
        for (Circle circle : mCircles) {
            try {
                circle.setVisible(false);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        hideWinpop();
    }
    /**
     * Both branches call downData, so showing always downloads again and redraws rather than
     * unhiding what hideTyphoon hid.
     */
    public void showTyhoon() {
        if (typhoonListReal != null &&typhoonListReal.size() != 0) {
        	downData();
        }else {
        	downData();
		}
    }
    
    private float dp(float dp) {
        return AppUtil.dip2px(context, dp);
    }
    
    /**
     * Builds one box around every observed point of every typhoon; forecast points are left out,
     * so forecast tracks can reach beyond the fitted view. downData calls it on its worker thread.
     */
    private void caculateBound() {
    	BoundsBuilder boundsBuilder = new BoundsBuilder();
        for (List<TyphoonPoint> points :typhoonListReal) {
			for (TyphoonPoint point:points) {
				boundsBuilder.addPoint(point.getLatLon());
			}
		}
				
		typhoonBounds = boundsBuilder.getBounds();
	}
}
