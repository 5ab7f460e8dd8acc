/*
 * Fetches typhoon track data on a background thread and draws it on an AMap as point markers,
 * connecting polylines and circles, with a popup marker for a tapped point. downData parses the
 * response into typhoonList and computes typhoonBounds, then posts to the handler, which draws
 * points and lines and fits the camera to the bounds. typhoonList, markers, mLines, mCircles and
 * winMarker are shared state: draw passes remove earlier markers and lines, while the hide methods
 * only make objects invisible. Each track marker carries its TyphoonPoint as the marker object,
 * which showCircle and onTyphoonClicked read back.
 */
package com.solrefen.antithunder.ui.mannager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

public class TyphoonMannager {


    /**
     * One inner list per track, drawn in list order; null means nothing is cached, so the next
     * showTyhoon call requests the data again.
     */
    List<List<TyphoonPoint>> typhoonList;//接收台风点的集合

    List<Marker> markers = new ArrayList<>();//台风点的集合
    List<Polyline> mLines = new ArrayList<>();//台风线的集合
    List<Circle> mCircles = new ArrayList<>();//台风圈对象集合

    AMap aMap;
    Context context;
    /**
     * Set by caculateBound before the draw message is posted, then used to frame the camera with
     * 50 px of padding.
     */
    LatLngBounds typhoonBounds;
    /**
     * Captured just before each camera fit, so getLastCamera returns the view from before the
     * typhoon was framed; the constructor seeds it with the map's position at creation.
     */
    CameraPosition lastCamera;//地图视图的初始位置

    /**
     * At most one popup marker is kept: onTyphoonClicked removes the previous one before adding a
     * new one, and hideWinpop clears it.
     */
    Marker winMarker;//点击台风点后显示的marker


    public CameraPosition getLastCamera() {
        return lastCamera;
    }

    /**
     * 指定地图对象
     *
     * @param aMap 地图对象
     */
    public TyphoonMannager(Context context, AMap aMap) {
        this.aMap = aMap;
        this.lastCamera = aMap.getCameraPosition();
        this.context = context;
    }


    /**
     * 网络请求台风数据
     */
    public void downData() {
        // Without a network nothing is requested and no message is posted, so the map stays as it
        // is.
        if (AppUtil.checkNetworkStatus(context)) {
            // The request and parsing run off the calling thread; results reach the map only
            // through handler messages.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String url = UrlLib.getTyphoonUrl_T();
                    byte[] bytes = AppUtil.postViaHttpConnection(null, url);
                    if (bytes != null) {
                        try {
                            String data = new String(bytes);
                            String[] resultAndMessage = JsonPare.pareResultAndMessage(data);
                            // A null first element selects the error path: the second element
                            // travels in the Bundle under "msg" and is shown in a dialog by the
                            // 444 branch.
                            if (resultAndMessage[0] == null) {
                                Message msg0 = new Message();
                                msg0.what = 444;
                                Bundle b = new Bundle();
                                b.putString("msg", resultAndMessage[1]);
                                msg0.setData(b);
                                handler.sendMessage(msg0);
                            } else {
                                String data1 = JsonPare.pareJson(data);
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<List<TyphoonPoint>>>() {
                                }.getType();
                                typhoonList = gson.fromJson(data1, type);
                                // An empty first track counts as no data. Any parse failure,
                                // including get(0) on an empty outer list, lands in the catch
                                // below and leaves the map unchanged.
                                if (typhoonList == null || typhoonList.get(0).size() == 0) {
                                    typhoonList = null;// 没有台风点时不保留，再次显示时重新请求
                                    return;
                                }
                                // Bounds must be ready before 999 is posted, because the handler
                                // frames the camera with typhoonBounds.
                                caculateBound();
                                handler.sendEmptyMessage(999);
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
     * Created without an explicit Looper, so it runs on the thread that built the manager; 999
     * draws and frames the track and 444 shows the server message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 999) {
                drawTyphoonPoint();
                drawTyphoonLine();
                // The camera before the move is saved so a caller can restore it through
                // getLastCamera.
                lastCamera = aMap.getCameraPosition();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(typhoonBounds, 50));
            } else if (msg.what == 444) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg.getData().getString("msg"));
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * 画出台风的点
     */
    private void drawTyphoonPoint() {
        // One layout is inflated and reused: for each point its image is swapped, then the view is
        // rendered to a bitmap that becomes that marker's icon.
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout pv = (LinearLayout) inflater.inflate(R.layout.point, null);
        //固定控件大小
        int wh=AppUtil.dip2px(context, 3);
        android.widget.LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(wh,wh);
        pv.setLayoutParams(params);
        ImageView v = (ImageView) pv.findViewById(R.id.point_view);

        // 先移除点
        if (markers != null && markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers = new ArrayList<Marker>();
        Marker preMarker = null;
        // Markers are added in the same order as typhoonList, across all tracks.
        for (List<TyphoonPoint> array : typhoonList) {
            for (TyphoonPoint point : array) {

                MarkerOptions options = new MarkerOptions();
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), point.getPointResouce());
                v.setImageBitmap(bm);
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(pv));

                options.icon(descriptor)
                       .setInfoWindowOffset(0, 0)
                       .position(point.getLatLon())
                       .anchor(0.5f, 0.5f)
                       .visible(true);
                Marker marker = aMap.addMarker(options);

                //在最后一个实况点上显示台风圈
                try {
                    // Fires when a point whose period is not "0" follows one whose period is "0",
                    // and draws circles at the earlier point. On the first point preMarker is
                    // null, so the dereference throws and the empty catch skips the check. Because
                    // showCircle removes earlier circles, only the last such change across all
                    // tracks keeps its circles on the map.
                    if (!point.getPeriod().equals("0") && ((TyphoonPoint) preMarker.getObject()).getPeriod().equals("0")) {
                        showCircle(preMarker, false);
                    }
                } catch (Exception e) {
                }

                // The point is attached after the check above, so preMarker already carries the
                // previous iteration's point when it is read; showCircle and onTyphoonClicked cast
                // this object back to TyphoonPoint.
                marker.setObject(point);
                preMarker = marker;
                markers.add(marker);
            }
        }
    }


    /**
     * 画出台风的线
     */
    private void drawTyphoonLine() {
        // Earlier polylines are removed before redrawing, so repeated show calls do not stack
        // lines.
        if (mLines != null && mLines.size() != 0) {
            for (Polyline line : mLines) {
                line.remove();
            }
        }

        mLines = new ArrayList<Polyline>();
        for (List<TyphoonPoint> pointS : typhoonList) {
            // Each consecutive pair becomes one two-point segment: a track of n points yields n-1
            // segments, and a one-point track yields none.
            for (int i = 0; i < pointS.size() - 1; i++) {
                PolylineOptions options = new PolylineOptions();
                int color;
                TyphoonPoint point1 = pointS.get(i);
                TyphoonPoint point2 = pointS.get(i + 1);
                // Segments that end on a point whose period is not "0" are set dotted.
                if (!point2.getPeriod().equals("0")) {
                    options.setDottedLine(true).width(3.0f);
                    // When such a segment starts from a period "0" point, its start moves to a
                    // point at or before i whose dateTime equals the end point's. Because the scan
                    // runs downward, the lowest matching index wins. For example, if points 2 and
                    // 4 share a dateTime, point 3 has period "0" and point 4 does not, the segment
                    // runs from point 2 to point 4. With no match the start stays at i.
                    if (point1.getPeriod().equals("0")) {
                        for (int j = i; j >= 0; j--) {
                            if (point2.getDateTime().equals(pointS.get(j).getDateTime())) {
                                point1 = pointS.get(j);
                            }
                        }
                    }
                }
                // The colour comes from the start point after any substitution above.
                color = point1.getPathColor();
                options.add(point1.getLatLon(), point2.getLatLon()).zIndex(1).color(color).width(5.0f);
                Polyline line = aMap.addPolyline(options);
                mLines.add(line);
            }
        }
    }


    /**
     * 在台风点上显示台风圈
     *
     * @param marker     绘制台风圈的台风点对象
     * @param showPop 是否显示状态提示框
     */
    private void showCircle(Marker marker, boolean showPop) {
        // With showPop true the work goes entirely to onTyphoonClicked, which draws the same
        // circles plus the popup.
        if (showPop) {
            onTyphoonClicked(marker);
        } else {
            // Earlier circles are taken off the map first, so only this point's circles stay
            // visible.
            for (Circle circle : mCircles) {
                try {
                    circle.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TyphoonPoint info = (TyphoonPoint) marker.getObject();//从marker上获取经纬度信息
            LatLng tphCenter = new LatLng(info.getLat(), info.getLon());


            // A value of exactly 9999 draws no circle. Otherwise the value is multiplied by 1000
            // for the radius, which AMap takes in metres, so 250 gives a 250000 m circle. Up to
            // four circles share the centre, each with its own stroke and fill, all at zIndex 0.1
            // below the lines.
            if (info.getWR7() != 9999.0f) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x88FBA4AE)
                        .strokeWidth(5)
                        .fillColor(0x05B3278B)
                        .radius(info.getWR7() * 1000)
                        .zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR8() != 9999.0f) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x88E87FD8)
                        .strokeWidth(5)
                        .fillColor(0x10B3278B)
                        .radius(info.getWR8() * 1000)
                        .zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR10() != 9999.0f) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x88EA45C7)
                        .strokeWidth(5)
                        .fillColor(0x15B3278B)
                        .radius(info.getWR10() * 1000)
                        .zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
            if (info.getWR12() != 9999.0f) {
                CircleOptions cOptions = new CircleOptions();
                cOptions.center(tphCenter)
                        .strokeColor(0x887B3CFE)
                        .strokeWidth(5)
                        .fillColor(0x25B3278B)
                        .radius(info.getWR12() * 1000)
                        .zIndex(0.1f);
                mCircles.add(aMap.addCircle(cOptions));
            }
        }
    }

    /**
     * 点击台风点显示出来的提示框
     * 显示台风的基本信息
     *
     * @param marker 点击的台风点
     */
    public void onTyphoonClicked(Marker marker) {
        // Called on a track-point click and by showCircle with showPop true; the marker's object
        // must be a TyphoonPoint.
        Log.i("mytag", "点击了台风点");
        if (winMarker != null) {
            winMarker.remove();
            winMarker = null;
        }
        TyphoonPoint info = (TyphoonPoint) marker.getObject();//从marker上获取信息

        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_typhoon_popup, null);

        ((TextView) v.findViewById(R.id.pop_name)).setText(info.getTFBH() + "  " + info.getCHName() + "(" + info.getENName() + ")");
        ((TextView) v.findViewById(R.id.pop_name_x)).setText(info.getTFBH() + "  " + info.getCHName() + "(" + info.getENName() + ")");
        ((TextView) v.findViewById(R.id.pop_time)).setText("北京时间：" + info.getForecastTime());
        ((TextView) v.findViewById(R.id.pop_time_x)).setText("北京时间：" + info.getDateTime());
        ((TextView) v.findViewById(R.id.pop_center)).setText("中心位置：" + info.getLat() + "°N " + info.getLon() + "°E");
        ((TextView) v.findViewById(R.id.pop_max_power)).setText("台风等级：" + info.getLevel());
        ((TextView) v.findViewById(R.id.pop_speed)).setText("最大风速：" + info.getWind() + "米/秒");
        ((TextView) v.findViewById(R.id.pop_pascal)).setText("最低气压：" + info.getPressure() + " 百帕");
        // Each of these lines gets its value and a km unit appended and is made visible only when
        // the value is below 9998.
        if (info.getWR7() < 9998.0f) {
            ((TextView) v.findViewById(R.id.pop_7)).append(info.getWR7() + " 千米");
            ((TextView) v.findViewById(R.id.pop_7)).setVisibility(View.VISIBLE);
        }
        if (info.getWR8() < 9998.0f) {
            ((TextView) v.findViewById(R.id.pop_8)).append(info.getWR8() + " 千米");
            ((TextView) v.findViewById(R.id.pop_8)).setVisibility(View.VISIBLE);
        }
        if (info.getWR10() < 9998.0f) {
            ((TextView) v.findViewById(R.id.pop_10)).append(info.getWR10() + " 千米");
            ((TextView) v.findViewById(R.id.pop_10)).setVisibility(View.VISIBLE);
        }
        if (info.getWR12() < 9998.0f) {
            ((TextView) v.findViewById(R.id.pop_12)).append(info.getWR12() + " 千米");
            ((TextView) v.findViewById(R.id.pop_12)).setVisibility(View.VISIBLE);
        }
        // The filled layout is rendered to a bitmap and placed at the point at zIndex 6, above the
        // lines at 1 and the circles at 0.1.
        Bitmap bm = BMapUtil.getBitmapFromView(v);
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(bm))
                .position(info.getLatLon())
                .zIndex(6);
        winMarker = aMap.addMarker(options);
        // The popup marker carries a Double, so its object is not a TyphoonPoint like the track
        // markers' objects.
        winMarker.setObject(9.99);


        //移除旧的台风圈
        for (Circle circle : mCircles) {
            try {
                circle.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 绘制台风圈
        LatLng tphCenter = new LatLng(info.getLat(), info.getLon());

        if (info.getWR7() != 9999.0f) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x88FBA4AE)
                    .strokeWidth(5)
                    .fillColor(0x05B3278B)
                    .radius(info.getWR7() * 1000)
                    .zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR8() != 9999.0f) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x88E87FD8)
                    .strokeWidth(5)
                    .fillColor(0x10B3278B)
                    .radius(info.getWR8() * 1000)
                    .zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR10() != 9999.0f) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x88EA45C7)
                    .strokeWidth(5)
                    .fillColor(0x15B3278B)
                    .radius(info.getWR10() * 1000)
                    .zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
        if (info.getWR12() != 9999.0f) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(tphCenter)
                    .strokeColor(0x887B3CFE)
                    .strokeWidth(5)
                    .fillColor(0x25B3278B)
                    .radius(info.getWR12() * 1000)
                    .zIndex(0.1f);
            mCircles.add(aMap.addCircle(cOptions));
        }
    }

    /**
     * 隐藏 info
     */
    public void hideWinpop() {
        if (winMarker != null) {
            winMarker.remove();
            winMarker = null;
        }
    }

    /**
     * 隐藏台风圈
     */
    public void hideCircle() {
        // Circles are taken off the map but stay in mCircles.
        for (Circle circle : mCircles) {
            try {
                circle.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏台风信息
     */
    public void hideTyphoon() {
        // Objects are only made invisible, not removed; a later showTyhoon redraws markers and
        // lines after removing the old ones.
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
    }

    /**
     * 显示台风的信息，没有数据时先请求数据
     */
    public void showTyhoon() {

        // Without cached data the request is made and drawing happens later through the handler.
        // With data, lines and points are redrawn at once and the camera is framed with the bounds
        // from the last download.
        if (typhoonList == null || typhoonList.size() == 0) {
            downData();
        } else {
            drawTyphoonLine();
            drawTyphoonPoint();

            lastCamera = aMap.getCameraPosition();

            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(typhoonBounds, 50));
        }
    }


    /**
     * 构建台风点的边界矩形
     */
    private void caculateBound() {
        // Every point of every track is added, so the bounds cover the whole path, including
        // points whose period is not "0".
        BoundsBuilder builder = new BoundsBuilder();
        for (List<TyphoonPoint> points : typhoonList) {
            for (TyphoonPoint point : points) {
                builder.addPoint(point.getLatLon());
            }
        }
        typhoonBounds = builder.getBounds();
    }

    /**
     * Converts dp to pixels through AppUtil.dip2px with this manager's context.
     */
    private float dp(float dip) {
        return AppUtil.dip2px(context, dip);
    }

}
