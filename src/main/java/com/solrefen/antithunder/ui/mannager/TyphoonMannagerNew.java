/*
 * Fetches typhoon tracks from a server on background threads, parses the JSON with Gson into
 * TyphoonPoint lists, and draws them on an AMap as markers, polylines and wind-radius circles.
 * showTyhoon and downData start a worker that keeps only Period "0" points, stores them in
 * typhoonListReal and posts 999 to the Handler, which fits the camera, draws the points and black
 * track lines, and opens a popup for the newest point. The worker then starts one forecast thread
 * per typhoon and per wayList entry, and each successful thread posts 888 to draw its forecast
 * markers and dotted lines. The markers, mLines, mCircles and winMarker fields hold what is on the
 * map, so each draw removes or hides the earlier overlays. onTyphoonClicked builds the popup and
 * the circles, and the hide methods hide or remove them.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

/**
 * Must be constructed on a thread that has a Looper, because the handler field uses Handler's
 * no-argument constructor, which binds it to the constructing thread's looper. Every draw runs
 * from that handler, not from the worker threads.
 */
public class TyphoonMannagerNew {
    AMap aMap;
    Context context;
    /**
     * Set at construction and again just before the 999 branch moves the camera, so it always
     * holds the view from before the latest jump to the typhoon bounds.
     */
    CameraPosition lastCamera;
    /**
     * The single popup marker. onTyphoonClicked removes the old one before it adds a new one, and
     * its object is the Double 9.99 rather than a TyphoonPoint.
     */
    Marker winMarker;
    /**
     * Written by caculateBound from typhoonListReal. The worker computes it before it posts 999,
     * and the 999 branch reads it on the handler thread.
     */
    LatLngBounds typhoonBounds;
    /**
     * Parses the server's DateTime strings on the UI thread. SimpleDateFormat keeps mutable state,
     * so the forecast threads re-encode the times with formats of their own, e.g.
     * "2019-08-09 14:00:00" becomes "20190809140000".
     */
    DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * One inner list per typhoon, each holding only Period "0" points sorted by TyphoonPoint's
     * natural order. downData replaces the whole list, and the draw methods and caculateBound
     * iterate it.
     */
    List<List<TyphoonPoint>> typhoonListReal = new ArrayList<>();
    /**
     * Holds real and forecast point markers together. drawTyphoonPointReal removes all of them and
     * starts a new list, and drawTyphoonPointForecast appends to that list.
     */
    List<Marker> markers = new ArrayList<>();
    /**
     * Shares the markers' lifecycle: drawTyphoonLineReal removes and replaces the lines, and
     * forecast lines are appended.
     */
    List<Polyline> mLines = new ArrayList<>();
    /**
     * Circles from onTyphoonClicked and showCircle. The removal loops take them off the map but
     * leave the list as it is.
     */
    List<Circle> mCircles = new ArrayList<>();
    /**
     * Holds seven names, each passed as the way argument of the forecast URL. downData starts one
     * forecast thread per typhoon per entry, so two typhoons start fourteen threads.
     */
    List<String> wayList;

    /**
     * Only stores the map, context and current camera, and fills wayList. Nothing is fetched until
     * showTyhoon or downData is called.
     */
    public TyphoonMannagerNew(Context context, AMap aMap) {
        this.aMap = aMap;
        this.lastCamera = aMap.getCameraPosition();
        this.context = context;

        wayList = new ArrayList<>();
        wayList.add("中国");
        wayList.add("中国香港");
        wayList.add("中国台湾");
        wayList.add("美国");
        wayList.add("韩国");
        wayList.add("日本");
        wayList.add("欧洲");
    }

    public CameraPosition getLastCamera() {
        return lastCamera;
    }

    // 999: real track loaded, 444: no typhoon, 888: forecast track loaded
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The camera is saved before it moves so that getLastCamera returns the earlier view.
            // Points are drawn before lines, and drawing the points also opens the popup for the
            // newest point.
            if (msg.what == 999) {
                lastCamera = aMap.getCameraPosition();
                // The padding of 50 is in pixels, as AMap's newLatLngBounds takes it.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(typhoonBounds, 50));
                drawTyphoonPointReal();
                drawTyphoonLineReal();
            } else if (msg.what == 444) {
                Toast.makeText(context, "当前无台风", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 888) {
                // Sent by getForecastPoints, after it has added the queried real point to the list
                // and sorted it.
                List<TyphoonPoint> pointList = (List<TyphoonPoint>) msg.obj;
                if (pointList != null&&pointList.size()>0) {
                    // The forecast list is copied before drawing, so the draws work on a list of
                    // their own.
                    List<TyphoonPoint> points = new ArrayList<>();
                    points.addAll(pointList);
                    drawTyphoonPointForecast(points);
                    drawTyphoonLineForacest(points);
                }
            }
        }
    };

    /**
     * Starts one thread that walks realPointList from its last index back toward 0 and asks for a
     * forecast issued at each point's time. A null response, a failed result or an exception moves
     * on to the previous point. The first usable answer posts 888 and stops the walk. For example,
     * with ten points it tries index 9, and if the response is null it tries 8, and so on down to
     * index 0.
     */
    private void getForecastPoints(List<TyphoonPoint> realPointList, final String way) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = realPointList.size() - 1; i >= 0; i--) {
                    try {
                        TyphoonPoint p = realPointList.get(i);
                        // Builds new SimpleDateFormat instances for this thread instead of sharing
                        // dateFormat1 with the UI thread.
                        String strDateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.getDateTime()));
                        String forecastUrl = UrlLib.getTyphoonForecastPoints(context, p.getTFBH(), way, strDateTime);
                        byte[] datas=AppUtil.postViaHttpConnection(null,forecastUrl);
                        if(datas==null){
                            continue;
                        }
                        String jsonString=new String(datas);
                        // When the first element of the parsed result is null, nothing is posted
                        // and the loop goes on to the earlier point.
                        if(JsonPare.pareResultAndMessage(jsonString)[0]!=null){
                            String dJson=JsonPare.pareJson(jsonString).getData();
                            Gson gson=new Gson();
                            Type type1 = new TypeToken<List<TyphoonPoint>>(){}.getType();
                            List<TyphoonPoint> pointList= gson.fromJson(dJson,type1);

                            // The queried real point is added to the forecast list, so the
                            // forecast markers and lines drawn from this list include it.
                            pointList.add(p);
                            Collections.sort(pointList);

                            if (pointList == null || pointList.size() == 0) {
                                continue;
                            }

                            caculateBound();
                            Message msg=new Message();
                            msg.obj=pointList;
                            msg.what=888;
                            handler.sendMessage(msg);
                            // Only the first usable forecast is posted for each typhoon and way
                            // pair.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Does nothing when there is no network. Otherwise one thread loads all tracks, posts 999 to
     * draw them, and then starts the forecast threads. A failed result or an empty list posts 444.
     * A null response posts nothing.
     */
    public void downData() {
        // With no network, nothing is posted and no toast is shown.
        if (AppUtil.checkNetworkStatus(context)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String url = UrlLib.getTyphoonUrl_New(context);
                    byte[] typhoonBytes = AppUtil.postViaHttpConnection(null, url);
                    if (typhoonBytes != null) {
                        try {
                            String typhoonJson = new String(typhoonBytes);
                            // A response whose first parsed element is null counts as a failure
                            // and shows the no-typhoon toast.
                            if(JsonPare.pareResultAndMessage(typhoonJson)[0]==null){
                                Message msg0=new Message();
                                msg0.what=444;
                                handler.sendMessage(msg0);
                                return;
                            }
                            String dJson = JsonPare.pareJson(typhoonJson).getData();
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<List<TyphoonPoint>>>() {
                            }.getType();
                            List<List<TyphoonPoint>> typhoonList = gson.fromJson(dJson, type);

                            // This replaces the field instead of clearing it, and only once the new
                            // list is full, so a draw iterating the list on the UI thread sees a
                            // list that does not change under it.
                            List<List<TyphoonPoint>> realList = new ArrayList<>();
                            for (List<TyphoonPoint> typhoonPoints : typhoonList) {
                                List<TyphoonPoint> realPoints = new ArrayList<>();
                                for (TyphoonPoint point : typhoonPoints) {
                                    // Keeps only points whose Period equals "0" and drops points
                                    // whose Period is null. The draw methods call
                                    // getPeriod().equals without a null check, so this filter is
                                    // what keeps them from hitting a null Period.
                                    if (point.getPeriod() != null && point.getPeriod().equals("0")) {
                                        realPoints.add(point);
                                    }
                                }
                                // Sorted by TyphoonPoint's compareTo. getForecastPoints relies on
                                // this order, since it starts from the last element.
                                Collections.sort(realPoints);
                                realList.add(realPoints);
                            }
                            typhoonListReal = realList;

                            // An empty server list posts the "no typhoon" message. Otherwise only the
                            // first typhoon is checked: without real points nothing is drawn.
                            if (typhoonListReal.size() == 0) {
                                handler.sendEmptyMessage(444);
                                return;
                            }
                            if (typhoonListReal == null || typhoonListReal.get(0).size() == 0) {
                                return;
                            }
                            // Must run before 999 is posted, because the handler reads
                            // typhoonBounds as soon as it handles that message.
                            caculateBound();
                            handler.sendEmptyMessage(999);

                            // The forecast threads start only after 999 has been queued. Their 888
                            // messages therefore reach the handler after it has cleared the old
                            // markers, so this round's forecasts are not wiped. The 888 messages
                            // themselves may arrive in any order.
                            for (int i = 0; i < typhoonListReal.size(); i++) {
                                List<TyphoonPoint> pointList = typhoonListReal.get(i);
                                for (int j = 0; j < wayList.size(); j++) {
                                    String way = wayList.get(j);
                                    getForecastPoints(pointList, way);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Draws one marker for each point in typhoonListReal and opens the popup while scanning. For
     * each typhoon, it picks the first Period "0" point whose time is later than the latest point
     * opened so far. For example, if typhoon A's first such point is at 08:00 and typhoon B's is
     * at 06:00, only A's opens; a later point of B would still open if it were after 08:00. Each
     * opening replaces the earlier popup, because onTyphoonClicked removes winMarker.
     */
    private void drawTyphoonPoint() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A single inflated layout serves every marker. Each marker gets its own bitmap, rendered
        // from the view after the view's image has been set.
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        // The layout parameters are 3 converted by AppUtil.dip2px, used for both width and height.
        int wh = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        if (markers != null && markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers = new ArrayList<>();
        Date circlePointTime = null;
        for (List<TyphoonPoint> pointS : typhoonListReal) {
            boolean circleShown = false;
            for (TyphoonPoint point : pointS) {
                MarkerOptions options = new MarkerOptions();
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
                v.setImageBitmap(bm);
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));
                options.icon(descriptor).setInfoWindowOffset(0, 0).position(point.getLatLon()).anchor(0.5f, 0.5f).visible(true);
                Marker marker = aMap.addMarker(options);
                marker.setObject(point);
                markers.add(marker);
                if (!circleShown && point.getPeriod().equals("0")) {
                    Date thisPointTime = null;
                    try {
                        thisPointTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(point.getDateTime());
                        if (circlePointTime != null) {
                            if (thisPointTime.compareTo(circlePointTime) > 0) {
                                circlePointTime = thisPointTime;
                                circleShown = true;
                                showCircle(marker, true);
                            }
                        } else {
                            circlePointTime = thisPointTime;
                            circleShown = true;
                            showCircle(marker, true);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Replaces every point marker, including forecast markers, with one marker per Period "0"
     * point. It collects the marker for the last point of each typhoon and opens the popup on the
     * newest of those.
     */
    private void drawTyphoonPointReal() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        int wh = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        LinearLayout pvAnimation = (LinearLayout) inflater.inflate(R.layout.point_anim, null);
        int whAnimation = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams paramsAnimation = new LinearLayout.LayoutParams(whAnimation, whAnimation);
        pvAnimation.setLayoutParams(paramsAnimation);
        ImageView view = (ImageView) pvAnimation.findViewById(R.id.point_view);

        if (markers != null && markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers = new ArrayList<>();
        List<Marker> latestMakers = new ArrayList<>();
        for (List<TyphoonPoint> pointS : typhoonListReal) {
            // When an inner list is empty, this loop adds nothing and that typhoon is left out of
            // the popup choice.
            for (int i = 0; i < pointS.size(); i++) {
                TyphoonPoint point = pointS.get(i);
                if (point.getPeriod().equals("0")) {
                    MarkerOptions options = new MarkerOptions();

                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
                    v.setImageBitmap(bm);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));
                    options.icon(descriptor).setInfoWindowOffset(0, 0).position(point.getLatLon()).anchor(0.5f, 0.5f).visible(true);
                    Marker marker = aMap.addMarker(options);
                    marker.setObject(point);

                    markers.add(marker);
                    // Only the last point in the list is collected, and only if it passes the
                    // Period check. Every point in typhoonListReal passes that check.
                    if (i == pointS.size() - 1) {
                        latestMakers.add(marker);
                    }
                }

            }
        }

        // Orders the markers newest first. When two times are equal, the larger integer TFBH comes
        // first, so with equal times 1910 comes before 1909. The comparator never returns 0, and a
        // parse failure returns 1. It runs on the handler thread, which is the only place
        // dateFormat1 is used.
        Collections.sort(latestMakers, new Comparator<Marker>() {
            @Override
            public int compare(Marker o1, Marker o2) {
                try {
                    TyphoonPoint point1 = (TyphoonPoint) o1.getObject();
                    TyphoonPoint point2 = (TyphoonPoint) o2.getObject();

                    Date date1 = dateFormat1.parse(point1.getDateTime());
                    Date date2 = dateFormat1.parse(point2.getDateTime());
                    int compareTo = date2.compareTo(date1);
                    if (compareTo != 0) {
                        return compareTo;
                    }
                    int number1 = Integer.parseInt(point1.getTFBH());
                    int number2 = Integer.parseInt(point2.getTFBH());
                    if (number1 > number2) {
                        return -1;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    return 1;
                }
            }
        });

        // Opens the popup and circles for the first marker after sorting, which is the latest
        // point across all typhoons.
        if (latestMakers != null && latestMakers.size() > 0) {
            showCircle(latestMakers.get(0), true);
        }
    }

    /**
     * Adds markers for every point in the list without removing any, so forecast markers pile up
     * until the next drawTyphoonPointReal clears them all.
     */
    private void drawTyphoonPointForecast(List<TyphoonPoint> pointS) {

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        int wh = AppUtil.dip2px(context, 3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        for (TyphoonPoint point : pointS) {
            MarkerOptions options = new MarkerOptions();
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
            v.setImageBitmap(bm);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));
            options.icon(descriptor).setInfoWindowOffset(0, 0).position(point.getLatLon()).anchor(0.5f, 0.5f).visible(true);
            Marker marker = aMap.addMarker(options);
            marker.setObject(point);
            markers.add(marker);
        }
    }

    private float dp(float dip) {
        return AppUtil.dip2px(context, dip);
    }

    /**
     * Draws one segment for each pair of consecutive points. A segment that ends at a point with a
     * non-"0" Period is dotted, and if it starts at a Period "0" point its start is moved back to
     * the earlier point with the same DateTime as the end. The j loop runs downward and overwrites
     * on each match, so the match with the lowest index wins. The later width(5.0f) call overrides
     * the 3f set for dotted segments, and the color comes from the start point's getPathColor.
     */
    private void drawTyphoonLine() {
        if (mLines != null && mLines.size() != 0) {
            for (Polyline line : mLines) {
                line.remove();
            }
        }

        mLines = new ArrayList<>();
        for (List<TyphoonPoint> pointS : typhoonListReal) {
            for (int i = 0; i < pointS.size() - 1; i++) {
                PolylineOptions options = new PolylineOptions();
                TyphoonPoint point1 = pointS.get(i);
                TyphoonPoint point2 = pointS.get(i + 1);
                if (!point2.getPeriod().equals("0")) {
                    options.setDottedLine(true).width(3f);
                    if (point1.getPeriod().equals("0")) {
                        for (int j = i; j >= 0; j--) {
                            if (point2.getDateTime().equals(pointS.get(j).getDateTime())) {
                                point1 = pointS.get(j);
                            }
                        }
                    }
                }

                int color = point1.getPathColor();
                options.add(point1.getLatLon(), point2.getLatLon()).zIndex(1).color(color).width(5.0f);
                Polyline line = aMap.addPolyline(options);
                mLines.add(line);
            }
        }
    }

    /**
     * Draws n - 1 black segments, 5 px wide, for a typhoon with n points, so a single point draws
     * none. The earlier lines, forecast lines among them, are removed first.
     */
    private void drawTyphoonLineReal() {
        if (mLines != null && mLines.size() != 0) {
            for (Polyline line : mLines) {
                line.remove();
            }
        }

        mLines = new ArrayList<>();
        for (List<TyphoonPoint> pointS : typhoonListReal) {
            for (int i = 0; i < pointS.size() - 1; i++) {
                PolylineOptions options = new PolylineOptions();
                TyphoonPoint point1 = pointS.get(i);
                TyphoonPoint point2 = pointS.get(i + 1);

                options.add(point1.getLatLon(), point2.getLatLon()).zIndex(1).color(Color.BLACK).width(5.0f);
                Polyline line = aMap.addPolyline(options);
                mLines.add(line);
            }
        }
    }


    /**
     * Appends one dotted polyline per consecutive pair to the map and to mLines, and removes no
     * earlier lines.
     */
    private void drawTyphoonLineForacest(List<TyphoonPoint> pointS) {
        for (int i = 0; i < pointS.size() - 1; i++) {
            PolylineOptions options = new PolylineOptions();
            TyphoonPoint point = pointS.get(i);
            TyphoonPoint point1 = pointS.get(i + 1);
            options.setDottedLine(true);
            Polyline line = aMap.addPolyline(options);
            mLines.add(line);
        }
    }

    /**
     * When showPop is true, this only delegates to onTyphoonClicked, which draws the circles
     * itself; every call in this class passes true. When it is false, it clears the circles and
     * adds up to four rings from WR7, WR8, WR10 and WR12, skipping any value equal to 9999. Each
     * value is multiplied by 1000 because AMap circle radii are in metres, so WR7 = 300 gives
     * 300000. It then animates the camera to the marker at zoom 6.
     */
    private void showCircle(Marker marker, boolean showPop) {
        if (showPop) {
            onTyphoonClicked(marker);
        } else {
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
                cOptions.center(tphCenter).strokeColor(0x88FBA4AE).strokeWidth(5.0f)
                        .fillColor(0x05B3278B).radius(info.getWR7() * 1000).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR8() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter).strokeColor(0x88E87FD8).strokeWidth(5.0f)
                        .fillColor(0x10B3278B).radius(info.getWR8() * 1000).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR10() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter).strokeColor(0x88EA45C7).strokeWidth(5.0f)
                        .fillColor(0x15B3278B).radius(info.getWR10() * 1000).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR12() != 9999) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter).strokeColor(0x887B3CFE).strokeWidth(5.0f)
                        .fillColor(0x25B3278B).radius(info.getWR12() * 1000).zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            CameraPosition cameraPosition = new CameraPosition(marker.getPosition(), 6, 0, 0);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * The marker's object must be a TyphoonPoint. Passing winMarker, which carries 9.99, throws
     * ClassCastException. It replaces the popup, redraws the circles for the point and animates
     * the camera to it.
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
        ((TextView) v.findViewById(R.id.pop_name)).setText(info.getTFBH() +
                "  " + info.getCHName() + "(" + info.getENName() + ")");
        ((TextView) v.findViewById(R.id.pop_name_x)).setText(info.getTFBH() +
                "  " + info.getCHName() + "(" + info.getENName() + ")");
        ((TextView) v.findViewById(R.id.pop_time)).setText("北京时间：" + info.getForecastTime());
        ((TextView) v.findViewById(R.id.pop_time_x)).setText("北京时间：" + info.getDateTime());
        ((TextView) v.findViewById(R.id.pop_center)).setText("中心位置：" + info.getLat() +
                "°N," + info.getLon() + "°E");
        ((TextView) v.findViewById(R.id.pop_max_power)).setText("台风等级：" + info.getLevel());
        ((TextView) v.findViewById(R.id.pop_speed)).setText("最大风速：" + info.getWind() + " (米/秒)");
        ((TextView) v.findViewById(R.id.pop_pascal)).setText("最低气压：" + info.getPressure() + " (百帕)");
        ((TextView) v.findViewById(R.id.pop_distance)).setText("距离当前：" + info.getDIS() + " (公里)");
        // Each wind-radius row appends its value to the text the layout already holds and becomes
        // visible only when the value is below 9998.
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
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) body.getLayoutParams();

        v.destroyDrawingCache();
        // The view is measured with UNSPECIFIED specs to get its natural width. Title and body are
        // then both set to that width, so they line up before the view is rendered. The bitmap is
        // taken only after this, since a different width would change it.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        params1.width = v.getMeasuredWidth();
        params2.width = v.getMeasuredWidth();
        title.setLayoutParams(params1);
        body.setLayoutParams(params2);

        Bitmap bm = BMapUtil.getBitmapFromView(v);
        MarkerOptions options = new MarkerOptions();

        options.icon(BitmapDescriptorFactory.fromBitmap(bm)).
                position(info.getLatLon()).zIndex(6);
        // A z-index of 6 puts the popup above the track lines at 1 and the circles at 0.1.
        winMarker = aMap.addMarker(options);

        // A Double, not a TyphoonPoint, so code that casts a marker's object can tell the popup
        // apart from point markers.
        winMarker.setObject(9.99);

        // Removes the circles of the previous point before adding those of this point.
        for (Circle circle : mCircles) {
            try {
                circle.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LatLng tphCenter = new LatLng(info.getLat(), info.getLon());
        if (info.getWR7() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter).strokeColor(0x88FBA4AE).strokeWidth(5.0f)
                    .fillColor(0x05B3278B).radius(info.getWR7() * 1000).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR8() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter).strokeColor(0x88E87FD8).strokeWidth(5.0f)
                    .fillColor(0x10B3278B).radius(info.getWR8() * 1000).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR10() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter).strokeColor(0x88EA45C7).strokeWidth(5.0f)
                    .fillColor(0x15B3278B).radius(info.getWR10() * 1000).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR12() != 9999) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter).strokeColor(0x887B3CFE).strokeWidth(5.0f)
                    .fillColor(0x25B3278B).radius(info.getWR12() * 1000).zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        // The arguments are target, zoom 6, tilt 0 and bearing 0, in the order of AMap's
        // CameraPosition constructor.
        CameraPosition cameraPosition = new CameraPosition(marker.getPosition(), 6, 0, 0);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void hideWinpop() {
        if (winMarker != null) {
            winMarker.remove();
            winMarker = null;
        }
    }

    /**
     * Removes the circles from the map. The list keeps its references, and the try block covers
     * removing the same circle again on a later call.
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
     * Markers, lines and circles are only made invisible and stay in their lists, while the popup
     * is removed. Nothing here makes them visible again; they reappear when downData redraws.
     */
    public void hideTyphoon() {
        for (Marker marker : markers) {
            marker.setVisible(false);
        }
        for (Polyline line : mLines) {
            line.setVisible(false);
        }
        for (Circle circle : mCircles) {
            try {
                circle.setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        hideWinpop();
    }

    /**
     * Both branches call downData, so every call fetches again, and the redraw then replaces the
     * hidden markers and lines.
     */
    public void showTyhoon() {
        if (typhoonListReal == null || typhoonListReal.size() == 0) {
            downData();
        } else {
            downData();
        }
    }

    /**
     * Covers every real point of every typhoon, so the 999 camera move frames all tracks at once.
     */
    private void caculateBound() {
        BoundsBuilder builder = new BoundsBuilder();
        for (List<TyphoonPoint> points : typhoonListReal) {
            for (TyphoonPoint point : points) {
                builder.addPoint(point.getLatLon());
            }
        }
        typhoonBounds = builder.getBounds();
    }
}
