/*
 * Overlays precipitation radar images and lightning-strike markers on an AMap for a time window
 * from mStart to mEnd, and plays them back as an animation. Downloads run on their own threads and
 * report to a main-thread Handler: the radar list triggers an image pass that fills an ACache, and
 * the lightning list is split into 6-minute buckets. showTimeView rebuilds the static Common maps
 * that link seek-bar progress, minute timestamps and labels. setProgress and AnimationThread turn
 * those into MSG_NEXT_FRAME and MSG_PROGRESS messages. recycle stops the loop, and the handler
 * drops itself on the next message.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.Common;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.RaderObject;
import com.solrefen.antithunder.object.ThunderObject;
import com.solrefen.antithunder.ui.fragment.Fragment1;
import com.solrefen.antithunder.ui.view.TimebarView;
import com.solrefen.antithunder.utils.ACache;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RaderMannagerNew {
    AMap aMap;
    MapView mapView;
    Context context;
    ViewGroup root;
    /**
     * Window bounds in epoch milliseconds; frame and bucket keys are compared against these when
     * maps are pruned and when the animation steps.
     */
    long mStart;
    long mEnd;
    long lastEnd;
    OnDataComplete onComplete;
    /**
     * 120 * 60 * 1000 = 7,200,000 ms, a two-hour window.
     */
    static final long RADER_RANGE = 120 * 60 * 1000;

    /**
     * Message codes for the handler; MSG_PROGRESS also carries staleness flags in arg1 (50
     * lightning, 100 radar, 150 both).
     */
    static final int MSG_NEXT_FRAME = 666;
    static final int MSG_NO_FRAME = 777;
    static final int MSG_PROGRESS = 798;
    static final int MSG_RADER_OK = 102;
    static final int MSG_RADERIMG_OK = 103;
    static final int MSG_THUNDER_OK = 999;

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs this
     * object. Every message first checks isRecycle; after recycle the first message nulls the
     * field, which is why worker threads test handler for null before posting.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isRecycle)
                handler = null;
            else if (msg.what == MSG_RADER_OK) {//雷达数据下载完成
                // The radar list has just been merged into raderMap, so image fetching starts from
                // it.
                downRaderImgs();
            } else if (msg.what == MSG_NEXT_FRAME) {//播放动画下一帧图片
                long time = msg.getData().getLong("time");
                changeOnceOverlay(time);
                changeOncePoints(time);
            } else if (msg.what == MSG_RADERIMG_OK) {//雷达图片缓存完成，数据显示为默认雷达图片
                // The newest radar frame is shown only when radar alone is checked; with both
                // layers checked nothing is auto-drawn here.
                if (Fragment1.getInstance().isRaderCheck() && !Fragment1.getInstance().isThunderCheck()) {
                    showLast(1);
                }
                Toast.makeText(context, "降水图层加载完成", Toast.LENGTH_SHORT).show();
            } else if (msg.what == MSG_THUNDER_OK) {//闪电数据加载完成，显示最新的闪电数据
                if (onComplete != null)
                    onComplete.onDataComplete();
                if (!Fragment1.getInstance().isRaderCheck() && Fragment1.getInstance().isThunderCheck())
                    showLast(2);
                Toast.makeText(context, "闪电图层加载完成", Toast.LENGTH_SHORT).show();
            } else if (msg.what == MSG_PROGRESS) {
                long time = msg.getData().getLong("time");
                // The time must be an exact key from showTimeView's minute grid, or the lookup
                // returns null and parseInt throws.
                int progress = Integer.parseInt(Common.progresstime.get(time + ""));
                // arg1 is the staleFlags sum from AnimationThread. Redrawing lightning at a time
                // that isn't a bucket hides the previously highlighted markers, which is how a
                // lightning gap is shown.
                if (msg.arg1 == 50) {//闪电
                    changeOncePoints(time);
                }
                if (msg.arg1 == 100)//雷达
                    changeOnceOverlay(time);
                if (msg.arg1 == 150) {
                    changeOncePoints(time);//闪电
                    changeOnceOverlay(time);//雷达
                }
                Fragment1.getInstance().getSeekBar().setProgress(progress);
            } else if (msg.what == 606) {
                ((ImageView) root.findViewById(R.id.img_play)).setImageResource(R.drawable.icon_play);
                setIsPause(true);
            } else if (msg.what == MSG_NO_FRAME) {
                // -1 is never a frame or bucket key, so these calls remove the radar overlay and
                // hide the last lightning bucket.
                changeOnceOverlay(-1);
                changeOncePoints(-1);
            }
        }

    };
    /**
     * Called on the handler's thread after lightning data is merged, before the newest bucket is
     * drawn.
     */
    public interface OnDataComplete{
        void onDataComplete();
    }

    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    LatLng sw = new LatLng(26.433067725099, 116.393553071857);
    LatLng ne = new LatLng(35.4938734230543, 127.370446928143);
    /**
     * Keyed by each frame's getTimeSecond value. Insertion order matters because showLast takes
     * the last loaded entry. Downloads and showLast lock on this map while reading or writing it.
     */
    LinkedHashMap<Long, RaderObject> raderMap = new LinkedHashMap<>();
    /**
     * Keyed by the start of each 6-minute bucket in ms; only non-empty buckets are stored.
     */
    LinkedHashMap<Long, List<ThunderObject>> thunderListMap = new LinkedHashMap<>();
    Integer frameIndex;
    volatile boolean isRecycle = false;
    TimebarView tbv = null;
    /**
     * Markers are created once per bucket time and then reused: later draws only change their icon
     * or visibility.
     */
    Map<Long, List<Marker>> markMap = new HashMap<>();
    boolean isRaderVisible = false;
    boolean isThunderVisible = false;
    /**
     * Bucket currently drawn with the bright icon, so the next draw can hide it.
     */
    long mLastThunderTime;
    // read by the AnimationThread, written on the main thread
    volatile boolean isPause = true;
    AnimationThread animationThread;
    GroundOverlay overlay;
    /**
     * Pending seek target set by setProgress; -1 means none. AnimationThread jumps to it and then
     * clears it.
     */
    long newtime = -1;
    /**
     * Starts at 0 and is only ever lowered, in changeOnceOverlay.
     */
    long lastRaderTime = 0;
    List<Long> stemp = new ArrayList<>();
    ACache cache;

    /**
     * mStart and mEnd end up as the passed start and end, so the window length comes from the
     * caller. root must already contain view_timebar, because showTimeView runs here.
     */
    public RaderMannagerNew(ViewGroup root, AMap aMap, MapView mapView, Context context, long start, long end) {
        this.aMap = aMap;
        this.mapView = mapView;
        this.context = context;
        this.root = root;
        cache = ACache.get(context);
        mEnd = end;
        mStart = mEnd - RADER_RANGE;
        mStart = start;
        mEnd = end;
        showTimeView();
    }

    /**
     * 显示最新的数据，降水则显示最后一帧，闪电直接显示最新的一组数据
     *
     * @param type 1 雷达，2为闪电
     */
    public void showLast(int type) {
        // Fallback when no matching entry exists, so the seek bar goes to the window end.
        long time = mEnd;
        if (type == 1) {
            synchronized (raderMap) {
                // Walks in insertion order and keeps the last frame whose image bytes are loaded.
                // Example: frames 10:00 and 10:06 loaded and 10:12 not yet loaded gives 10:06.
                for (Map.Entry<Long, RaderObject> entry : raderMap.entrySet()) {
                    if (entry.getValue().getBitmapBytes() != null)
                        time = entry.getKey();
                }
            }
            changeOnceOverlay(time);
        } else if (type == 2) {
            // Only non-empty buckets are stored, so this ends on the last inserted bucket.
            for (Map.Entry<Long, List<ThunderObject>> entry : thunderListMap.entrySet()) {
                if (entry.getValue().size() > 0)
                    time = entry.getKey();
            }
            changeOncePoints(time);
        }
        String progressText = Common.progresstime.get(time + "");
        int progress;
        // A time outside the minute grid has no progress entry and falls back to progress 0.
        if (progressText == null || progressText.trim().equals(""))
            progress = 0;
        else
            progress = Integer.parseInt(progressText);
        Fragment1.getInstance().getSeekBar().setProgress(progress);
    }

    public void showTimeView() {
        // Any existing TimebarView is taken out before a new one for the current window is
        // inserted at index 0, 200 px tall.
        RelativeLayout view = (RelativeLayout) root.findViewById(R.id.view_timebar);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TimebarView) {
                view.removeView(child);
            }
        }
        tbv = TimebarView.getInstance(context, mStart, mEnd);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        tbv.setPadding(dp(20), 0, dp(20), 0);
        ((RelativeLayout) root.findViewById(R.id.view_timebar)).addView(tbv, 0, params);
        // Fresh maps replace the shared ones, so lookups made after this call use the new window
        // only.
        Common.seektime = new HashMap<>();
        Common.progresstime = new HashMap<>();
        Common.seeklong = new HashMap<>();
        int i = 0;
        // One entry per minute from mStart to mEnd inclusive. Example: 10:00 to 12:00 gives
        // progress 0 to 120; seeklong "0" holds the ms of 10:00, and progresstime holds that ms
        // string mapped to "0".
        for (long j = mStart; j <= mEnd; ) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String label = format.format(j);
            Common.seektime.put(i + "", label);
            Common.seeklong.put(i + "", j + "");
            Common.progresstime.put(j + "", i + "");
            i++;
            j += 1 * 60 * 1000;
            if (j > mEnd)
                break;
        }
        if (Fragment1.getInstance().getSeekBar() != null) {
            // The new timeline starts positioned at its newest minute.
            Fragment1.getInstance().getSeekBar().setProgress(Fragment1.getInstance().getSeekBar().getMax());
        }
    }

    /**
     * Moves the window to end at the current minute and returns the old end. Example: now 14:37:25
     * gives mEnd 14:37:00 and mStart 12:37:00. Truncation is done by formatting to minutes and
     * parsing back.
     */
    private long initTime() {
        long last = mEnd;
        try {
            mEnd = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            String str = format.format(mEnd);
            Date date = format.parse(str);
            mEnd = date.getTime();
            mStart = mEnd - RADER_RANGE;
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure mEnd may already hold the raw current time, and that value is
            // returned.
            last = mEnd;
        }
        return last;
    }

    public void downRaders() {
        downRaders(mStart, mEnd);
    }

    /**
     * Fetches the radar frame list for start..end on a new thread and merges it into raderMap. Any
     * failure, including a null response, is only printed, and no MSG_RADER_OK is sent.
     */
    public void downRaders(final long start, final long end) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeE = format.format(end);
                byte[] result = AppUtil.postViaHttpConnection(null, UrlLib.getRaderUrl(format.format(start), timeE));
                try {
                    String data = JsonPare.pareJson(result);
                    Type type = new TypeToken<List<RaderObject>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Each download adds its span to the map and drops the frames outside the
                    // window; frames are keyed by the frame's own time value.
                    List<RaderObject> raderObs = gson.fromJson(data, type);
                    synchronized (raderMap) {
                        // Pruning uses the current mStart/mEnd fields, not this request's bounds,
                        // so a reload of just the newest span keeps the older frames still in the
                        // window.
                        raderMap.keySet().removeIf(key -> key < mStart || key > mEnd);
                        for (RaderObject rob : raderObs) {
                            // Re-putting an existing key keeps its original insertion position,
                            // but replaces the object, so that frame's image bytes must be filled
                            // again by downRaderImgs.
                            raderMap.put(rob.getTimeSecond(), rob);
                        }
                    }
                    if (handler != null) handler.sendEmptyMessage(MSG_RADER_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void downThunder() {
        downThunder(mStart, mEnd);
    }

    /**
     * Response is a list of lists: each inner list is one 6-minute bucket, counted from start.
     */
    public void downThunder(final long start, final long end) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeE = format.format(end);
                String timeS = format.format(start);
                byte[] result = AppUtil.postViaHttpConnection(null, UrlLib.getThunder(timeS, timeE));
                try {
                    String data = JsonPare.pareJson(result);
                    Type type = new TypeToken<List<List<ThunderObject>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<List<ThunderObject>> tdss = gson.fromJson(data, type);
                    thunderListMap.keySet().removeIf(key -> key < mStart || key > mEnd);
                    // Bucket keys begin at start truncated to whole seconds and step by 360,000
                    // ms. Example: start 10:00 and lists [a], [], [b] give keys 10:00 and 10:12;
                    // the empty bucket is skipped but still advances the key.
                    long timestemp = format.parse(timeS).getTime();
                    for (List<ThunderObject> tobs :
                            tdss) {
                        if (tobs.size() != 0) {
                            thunderListMap.put(timestemp, tobs);
                        }
                        timestemp += 60 * 6 * 1000;
                    }
                    handler.sendEmptyMessage(MSG_THUNDER_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Loads each frame's image into the cache on a new thread, then copies the cached bytes into
     * the frame.
     */
    private void downRaderImgs() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A reload may put and remove frames while the images download.
                List<Map.Entry<Long, RaderObject>> entries;
                synchronized (raderMap) {
                    entries = new ArrayList<>(raderMap.entrySet());
                }
                for (Map.Entry<Long, RaderObject> entry : entries) {
                    RaderObject rob = entry.getValue();
                    Log.i("mytag", rob.getRadarImageUrl());
                    try {
                        // Cache key is the frame time plus "a". The network is only used when that
                        // key is missing, and entries live 3600 s.
                        if (cache.get(rob.getTimeSecond() + "a") == null) {
                            URL url = new URL(rob.getRadarImageUrl());
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(10 * 1000);
                            byte[] bMapBytes = null;
                            if (conn.getResponseCode() == 200) {
                                InputStream inputStream = conn.getInputStream();
                                bMapBytes = AppUtil.inputStreamToByte(inputStream);
                            }
                            if (bMapBytes != null && bMapBytes.length != 0)
                                cache.put(rob.getTimeSecond() + "a", bMapBytes, 60 * 60);//缓存一小时
                        }
                        // A frame whose download failed keeps null bytes, and showLast then passes
                        // over it.
                        if (rob.getBitmapBytes() == null) {
                            byte[] bMapBytes = cache.getAsBinary(rob.getTimeSecond() + "a");
                            rob.setBitmapBytes(bMapBytes);
                        }
                    } catch (Exception e) {
                        // One failed frame does not stop the rest of the pass.
                        e.printStackTrace();
                    }
                }
                // Sent even when some images failed, so the "loaded" toast always appears once the
                // pass ends, unless the handler is gone after recycle().
                if (handler != null)
                    handler.sendEmptyMessage(MSG_RADERIMG_OK);
            }
        }.start();
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Markers are hidden but stay in markMap, so later draws reuse them.
     */
    public void hideThunderInvisible() {
        for (Map.Entry<Long, List<Marker>> entry : markMap.entrySet()) {
            List<Marker> markers = entry.getValue();
            for (Marker marker : markers) {
                marker.setVisible(false);
            }
        }
    }

    public Integer getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(Integer frameIndex) {
        this.frameIndex = frameIndex;
    }

    /**
     * A new thread is started only when none is alive. A paused live thread is reused, so playback
     * resumes by clearing isPause, which this method does not do.
     */
    public void showAnimation() {
        if (animationThread == null) {
            animationThread = new AnimationThread();
            animationThread.start();
        } else {
            if (!animationThread.isAlive()) {
                animationThread = new AnimationThread();
                animationThread.start();
            }
        }
    }

    /**
     * Draws the radar frame at time when the layer is visible. A time without a frame leaves the
     * current overlay as it is, except for the -1 clear request.
     */
    public void changeOnceOverlay(long time) {
        if (time == -1 && overlay != null) {
            overlay.remove();
        }
        // With real timestamps this never fires, since lastRaderTime only goes down from 0; for -1
        // it removes the overlay and sets lastRaderTime to -1.
        if (lastRaderTime > time) {
            //如果最后的显示时间大于最新刷新的时间,则直接删除当前图
            if (overlay != null)
                overlay.remove();
            lastRaderTime = time;
        }
        if (isRaderVisible && raderMap.get(time) != null) {
            RaderObject ob = raderMap.get(time);
            Bitmap bitmap = ob.getBitmap();
            if (bitmap != null) {
                // The new overlay is added before the old one is removed, so the layer does not
                // blink between frames.
                GroundOverlay overlay_temp = aMap.addGroundOverlay(new
                        GroundOverlayOptions().transparency(0.1f).anchor(0.5f, 0.5f)
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap)).bearing(0)
                        .positionFromBounds(ob.getBounds()));
                if (overlay != null) {
                    overlay.remove();
                }
                overlay = overlay_temp;
                bitmap.recycle();
            }
        }
    }

    /**
     * Highlights the bucket at time with icon level 6 and hides the previous bucket with level 0.
     * Example: 10:00 shown and time 10:06 draws 10:06 bright, hides 10:00, and records 10:06. A
     * time that isn't a bucket only hides the previous one.
     */
    private void changeOncePoints(long time) {
        if (isThunderVisible) {
            if (thunderListMap.get(time) == null) {
                drawOneTypePoints(thunderListMap.get(mLastThunderTime), 0, mLastThunderTime);
            } else {
                drawOneTypePoints(thunderListMap.get(time), 6, time);
                if (time != mLastThunderTime)
                    drawOneTypePoints(thunderListMap.get(mLastThunderTime), 0, mLastThunderTime);
                mLastThunderTime = time;
            }
        }
    }

    private void drawOneTypePoints(List<ThunderObject> ts, int type, long time) {
        // The first draw of a bucket creates one marker per strike at zIndex 6. A null list stores
        // nothing, so a later call tries again.
        if (markMap.get(time) == null) {
            List<Marker> markerList = new ArrayList<>();
            if (ts != null) {
                for (int i = 0; i < ts.size(); i++) {
                    ThunderObject tob = ts.get(i);
                    LatLng lng = new LatLng(tob.getLat(), tob.getLon());
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), getThunderImgId(type));
                    MarkerOptions options = new MarkerOptions();
                    options.position(lng).zIndex(6);
                    Marker marker = aMap.addMarker(options);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bm));
                    markerList.add(marker);
                }
                markMap.put(time, markerList);
            }
        } else {
            // Reused markers: level 0 maps to image id 0, which hides them; any other level shows
            // them with one shared descriptor.
            List<Marker> markerList = markMap.get(time);
            BitmapDescriptor bmf = null;
            if (getThunderImgId(type) != 0) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), getThunderImgId(type));
                bmf = BitmapDescriptorFactory.fromBitmap(bm);
            }
            for (Marker marker : markerList) {
                if (bmf == null)
                    marker.setVisible(false);
                else {
                    marker.setVisible(true);
                    marker.setIcon(bmf);
                }
            }
        }
    }

    /**
     * Maps level 1..6 to thunder6..thunder1 in reverse. 0 and any other value give 0, which
     * drawOneTypePoints treats as hidden.
     */
    private int getThunderImgId(int index) {
        int thunderMap = 0;
        switch (index) {
            case 0:
                break;
            case 1:
                thunderMap = R.drawable.thunder6;
                break;
            case 2:
                thunderMap = R.drawable.thunder5;
                break;
            case 3:
                thunderMap = R.drawable.thunder4;
                break;
            case 4:
                thunderMap = R.drawable.thunder3;
                break;
            case 5:
                thunderMap = R.drawable.thunder2;
                break;
            case 6:
                thunderMap = R.drawable.thunder1;
                break;
        }
        return thunderMap;
    }

    public boolean isRaderVisible() {
        return isRaderVisible;
    }

    public boolean isThunderVisible() {
        return isThunderVisible;
    }

    /**
     * Returns the live map; code that iterates it should lock on it as the downloads do.
     */
    public HashMap<Long, RaderObject> getRaderMap() {
        return raderMap;
    }

    public Map<Long, List<ThunderObject>> getThunderListMap() {
        return thunderListMap;
    }

    public void setIsRaderVisible(boolean isRaderVisible) {
        this.isRaderVisible = isRaderVisible;
        // Hiding only toggles visibility; the overlay stays on the map.
        if (overlay != null)
            overlay.setVisible(isRaderVisible);
    }

    public void setIsThunderVisible(boolean isThunderVisible) {
        this.isThunderVisible = isThunderVisible;
        // Every marker is hidden even when turning the layer on; they reappear at the next
        // changeOncePoints.
        for (Map.Entry<Long, List<Marker>> entry : markMap.entrySet()) {
            List<Marker> markers = entry.getValue();
            for (Marker marker : markers) {
                marker.setVisible(false);
            }
        }
    }

    public void reloadThunderRader() {
        //防止过于频繁的下载数据
        if (System.currentTimeMillis() - mEnd > 300000) {
            long lastEnd = initTime();
            showTimeView();
            // Requests only the span from the old end to the new end; each download adds that span
            // to its map and drops what fell out of the window.
            reloadData(lastEnd);
        }
    }

    /**
     * Sets a window ending at endTime and downloads all of it for the checked layers; an unchecked
     * layer's map is left as it was.
     */
    public void reloadThunderRader(long endTime) {
        mEnd = endTime;
        mStart = mEnd - RADER_RANGE;
        lastEnd = endTime;
        showTimeView();
        if (((CheckBox) root.findViewById(R.id.chk_flash)).isChecked()) {
            downThunder(mStart, mEnd);
        }
        if (((CheckBox) root.findViewById(R.id.chk_rader)).isChecked()) {
            downRaders(mStart, mEnd);
        }
    }

    private void reloadData(long lastEnd) {
        if (((CheckBox) root.findViewById(R.id.chk_flash)).isChecked()) {
            downThunder(lastEnd, mEnd);
        }
        if (((CheckBox) root.findViewById(R.id.chk_rader)).isChecked()) {
            downRaders(lastEnd, mEnd);
        }
    }

    public void setOnComplete(OnDataComplete onComplete) {
        this.onComplete = onComplete;
    }

    private int dp(float dip) {
        return AppUtil.dip2px(context, dip);
    }

    /**
     * Truncates to the start of the minute by a format and parse round trip; returns 0 if parsing
     * fails.
     */
    private long timeToMin(long time) {
        long minTime = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        String str = format.format(time);
        try {
            minTime = format.parse(str).getTime();
        } catch (Exception e) {
        }
        return minTime;
    }

    /**
     * Returns the nearest radar time in slot 0 and lightning time in slot 1, each at or before
     * time, searching minute by minute down to mStart. A slot with no hit keeps time. Example:
     * time 10:05, radar at 10:00 and 10:03, lightning at 09:54 gives [10:03, 09:54]. The check
     * only requires whole seconds.
     */
    private long[] findNearestTime(long time) {
        if (time % 1000 != 0)
            throw new IndexOutOfBoundsException("find nearest time: Error time with value is not min");
        long[] arr = new long[2];
        arr[0] = arr[1] = time;
        int raderFound = 0;
        int thunderFound = 0;
        for (long minute = time; minute >= mStart; minute -= 1000 * 60) {
            if (raderMap.get(minute) != null && raderFound == 0) {
                arr[0] = minute;
                raderFound = 1;
            }
            if (thunderListMap.get(minute) != null && thunderFound == 0) {
                arr[1] = minute;
                thunderFound = 1;
            }
        }
        return arr;
    }

    public void setProgress(int progress) {
        setIsPause(true);
        ((ImageView) root.findViewById(R.id.img_play)).setImageResource(R.drawable.icon_play);
        // progress must be a key of the current seeklong map, or parseLong fails on null.
        long time = Long.parseLong(Common.seeklong.get(progress + ""));
        time = timeToMin(time);
        long[] arr = findNearestTime(time);
        // A running AnimationThread picks this up and continues playback from the chosen minute.
        newtime = time;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("time", arr[0]);
        msg.setData(bundle);
        msg.what = MSG_NEXT_FRAME;
        // Each message redraws both layers at its time. Radar goes first and lightning second, so
        // the bucket from slot 1 ends up highlighted, while the first message's lightning call
        // only hides the previous bucket when its time isn't a bucket.
        handler.sendMessage(msg);
        Message msg1 = new Message();
        msg1.what = MSG_NEXT_FRAME;
        Bundle bundle1 = new Bundle();
        bundle1.putLong("time", arr[1]);
        msg1.setData(bundle1);
        handler.sendMessage(msg1);
    }

    /**
     * The animation loop exits at its next check and the handler drops itself on its next message.
     * raderMap and the radar overlay are kept.
     */
    public void recycle() {
        isPause = true;
        isRecycle = true;
        animationThread = null;
        markMap.clear();
        thunderListMap.clear();
    }

    /**
     * Steps one minute every 100 ms from mStart to mEnd, so a two-hour window of 121 minutes plays
     * in about 12 s. While paused it polls every 100 ms without advancing, but still applies seek
     * requests.
     */
    class AnimationThread extends Thread {
        @Override
        public void run() {
            super.run();
            long lastThunder = mStart;
            long lastRader = mStart;
            // With both maps empty the layers are cleared, yet the loop still runs through the
            // window.
            if ((raderMap == null || raderMap.size() <= 0) &&
                    (thunderListMap == null || thunderListMap.size() <= 0)) {
                handler.sendEmptyMessage(MSG_NO_FRAME);
            }
            long time = mStart;
            while (time <= mEnd && !isRecycle) {
                if (newtime != -1)
                    time = newtime;
                // 暂停时停留在当前时间等待
                if (isPause) {
                    try {
                        sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Only minutes holding a frame or bucket move the seek bar and post a redraw.
                if (raderMap.get(time) != null || thunderListMap.get(time) != null) {
                    if (raderMap.get(time) != null) lastRader = time;
                    if (thunderListMap.get(time) != null) lastThunder = time;
                    int progress = Integer.parseInt(Common.progresstime.get(String.valueOf(time)));
                    Fragment1.getInstance().getSeekBar().setProgress(progress);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", time);
                    msg.setData(bundle);
                    msg.what = MSG_NEXT_FRAME;
                    handler.sendMessage(msg);
                }
                // Every third minute of epoch time a staleness check is posted. Example: last
                // radar at 10:00, last lightning at 10:06 and time 10:09 give a 9-minute radar gap
                // over the 6-minute limit, so arg1 is 100. Both start at mStart, so the first
                // minutes are never stale.
                if ((time % (3 * 1000 * 60)) == 0) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", time);
                    msg.setData(bundle);
                    int staleFlags = 0;
                    //如果大于6分钟没有雷达则显示缺失，是否显示最后一张
                    if (time - lastRader > 6 * 60 * 1000)
                        staleFlags += 100;
                    //如果大于6分钟没有闪电则显示缺失
                    if (time - lastThunder > 6 * 60 * 1000)
                        staleFlags += 50;
                    msg.arg1 = staleFlags;
                    msg.what = MSG_PROGRESS;
                    handler.sendMessage(msg);
                }
                newtime = -1;
                time += 1000 * 60;
                if (time <= mEnd) {
                    try {
                        sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Stepping past mEnd ends playback and tells the handler to show the paused
                    // state.
                    handler.sendEmptyMessage(606);
                    break;
                }
            }
        }
    }
}
