/*
 * Keeps a two-hour timeline, ending at the current whole minute, of radar image frames and
 * lightning point groups, and draws them on an AMap as a ground overlay and as markers. Download
 * threads fill raderMap and thunderListMap, then post codes to the handler, which runs on the
 * constructing thread's looper and does all drawing. Radar metadata arrives first (MSG_RADER_OK);
 * that triggers the image download, which fills each frame's bitmap bytes through ACache before
 * MSG_RADERIMG_OK. AnimationThread walks the window minute by minute and posts frame and progress
 * messages. setProgress seeks by handing the thread a new start time through newtime, and recycle
 * stops both the loop and the handler.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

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

public class RaderMannager {

	
	/**
	 * Holds downloaded radar image bytes under the key timeSecond + "a", stored with a save time
	 * of 3600.
	 */
	ACache cache;
	static final int MSG_RADER_OK = 102, MSG_THUNDER_OK = 999,MSG_RADERIMG_OK=103,
			MSG_PROGRESS = 798, MSG_NEXT_FRAME = 666;
	/**
	 * Set only by recycle; it ends the animation loop, and the handler drops its own reference on
	 * the next message it receives.
	 */
	volatile boolean isRecycle = false;
	/**
	 * After recycle the handler nulls this field, so downRaders and downRaderImgs, which check for
	 * null, stop posting.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isRecycle) {
				handler = null;
				return;
			}
			// Radar metadata has arrived, but its images have not, so image loading is the next
			// step.
			if (msg.what == MSG_RADER_OK) {
				downRaderImgs();
			} else if (msg.what == MSG_NEXT_FRAME) {
				Bundle bd = msg.getData();
				long newTime = bd.getLong("time");
				changeOnceOverlay(newTime);
				changeOncePoints(newTime);
			}else if(msg.what==MSG_RADERIMG_OK) {
				
				// Jumps to the newest radar frame only when radar alone is checked.
				if(Fragment1.getInstance().isRaderCheck()&&!Fragment1.getInstance().isThunderCheck())
				showLast(1);
			} else if (msg.what == MSG_THUNDER_OK) {
				if (onComplete != null)
					onComplete.onDataComplete();
				
				if(!Fragment1.getInstance().isRaderCheck()&&Fragment1.getInstance().isThunderCheck())
					showLast(2);
			} else if (msg.what == MSG_PROGRESS) {
				Bundle bd = msg.getData();
				long newTime = bd.getLong("time");
				// Percent of the window; e.g. with a 7,200,000 ms window, a time 3,600,000 ms
				// after mStart gives 50.
				int progress = (int) ((newTime - mStart) * 100
						/ (mEnd - mStart));
				Fragment1.getInstance().getSeekBar().setProgress(progress);
				// arg1 is a sum of stale flags set by AnimationThread: 50 when thunder data is
				// stale, 100 when radar is stale, 150 when both are; each flagged layer is redrawn
				// at this time.
				if (msg.arg1 == 50) {
					changeOncePoints(newTime);
				}
				if (msg.arg1 == 100) {
					changeOnceOverlay(newTime);
				}

				if (msg.arg1 == 150) {
					changeOncePoints(newTime);
					changeOnceOverlay(newTime);
				}
			} else if (msg.what == 606) {
				ImageView img = (ImageView) root.findViewById(R.id.img_play);
				img.setImageResource(R.drawable.icon_play);
				setIsPause(true);
			}
		}
	};
	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	LatLng sw = new LatLng(26.433067725099, 116.393553071857), ne = new LatLng(
			35.4938734230543, 127.370446928143);
	/**
	 * Keyed by frame time in ms, in insertion order; showLast, downRaders and downRaderImgs
	 * synchronize on this map.
	 */
	LinkedHashMap<Long, RaderObject> raderMap = new LinkedHashMap<Long, RaderObject>();
	/**
	 * Keyed by the start time of each 6-minute lightning group; only non-empty groups get a key.
	 */
	LinkedHashMap<Long, List<ThunderObject>> thunderListMap = new LinkedHashMap<Long, List<ThunderObject>>();
	Context context;
	ViewGroup root;
	OnDataComplete onComplete;
	AMap aMap;
	TimebarView tbv = null;
	/**
	 * Markers created for each thunder time, kept so later draws only change their icon or
	 * visibility.
	 */
	Map<Long, List<Marker>> markMap = new HashMap<Long, List<Marker>>();
	/**
	 * These flags gate whether frame messages draw radar or thunder at all.
	 */
	boolean isRaderVisible = false, isThunderVisible = false;
	// read by the AnimationThread, written on the main thread
	volatile boolean isPause = true;
	Integer frameIndex;

	/**
	 * initTime must run before showTimeView because the timebar is built from mStart and mEnd.
	 */
	public RaderMannager(ViewGroup root, AMap map, MapView mapView,
			Context context) {
		this.aMap = map;
		this.mapView = mapView;
		this.context = context;
		this.root = root;
		cache = ACache.get(context);
		initTime();
		showTimeView();
	}

	/**
	 * type 1 picks the last radar key, in insertion order, whose bitmap bytes are loaded; type 2
	 * picks the last key with a non-empty thunder group. If nothing matches, both fall back to
	 * mStart.
	 */
	public void showLast(int type) {
		long lastTime=mStart;
		if(type==1){
			synchronized (raderMap) {
				for (Map.Entry<Long, RaderObject> entry : raderMap.entrySet()) {
					if(entry.getValue().getBitmapBytes()!=null){
						lastTime=entry.getKey();
					}
				}
			}
			changeOnceOverlay(lastTime);
		}else if(type==2){
			for (Map.Entry<Long, List<ThunderObject>> entry : thunderListMap.entrySet()) {
				if(entry.getValue().size()>0){
					lastTime=entry.getKey();
				}
			}
			changeOncePoints(lastTime);
		}
		// E.g. lastTime 30 minutes before mEnd in a 120-minute window gives 90 * 100 / 120 = 75.
		int progress = (int) ((lastTime - mStart) * 100
				/ (mEnd - mStart));
		Fragment1.getInstance().getSeekBar().setProgress(progress);
		
		
	}
	public void showTimeView() {
		// Drops earlier non-SeekBar children, such as a previous TimebarView, before inserting a
		// new one at index 0, which draws it beneath the SeekBar.
		RelativeLayout view = (RelativeLayout) root
				.findViewById(R.id.view_timebar);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (!(view.getChildAt(i) instanceof SeekBar))
				view.removeViewAt(i);
		}
		tbv = TimebarView.getInstance(context, mStart, mEnd);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 200);
		tbv.setPadding(dp(20), 0, dp(20), 0);
		((RelativeLayout) root.findViewById(R.id.view_timebar)).addView(tbv,0,params);

		// 99 puts the thumb at the latest end of the window.
		if (Fragment1.getInstance().getSeekBar() != null)
			Fragment1.getInstance().getSeekBar().setProgress(99);
	}

	public void setIsPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isPause() {
		return isPause;
	}

	/**
	 * Hides every cached marker but keeps them in markMap for reuse.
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

	public void setFrameIndex(Integer val) {
		this.frameIndex = val;
	}

	AnimationThread animationThread;

	// 播放功画
	public void showAnimation() {
		// A new thread is started only when none is alive, so repeated play taps never run two
		// loops; play and pause are driven by isPause instead.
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

	GroundOverlay overlay;
	long lastEnd;
	/**
	 * End of the window: the current time truncated to the whole minute by initTime.
	 */
	long mEnd;

	/**
	 * Steps one minute of data per 100 ms of sleep while not paused, so a 120-minute window plays
	 * 121 steps in about 12 seconds.
	 */
	class AnimationThread extends Thread {
		public void run() {
			super.run();

			long lastThunder = mStart, lastRader = mStart;// 上一次有数据时间
			long time = mStart;
			while (time <= mEnd && !isRecycle) {// 每60秒（1分钟）展示一次
				// A seek from setProgress replaces the current position; it is reset to -1 at the
				// bottom of each step.
				if (newtime != -1) {
					time = newtime;
				}
				// 暂停时原地等待
				if (isPause) {
					try {
						sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				// A frame message goes out only at minutes that have radar or thunder data;
				// lastRader and lastThunder remember the newest such minute.
				if (raderMap.get(time) != null
						|| thunderListMap.get(time) != null) {
					if (raderMap.get(time) != null)
						lastRader = time;
					if (thunderListMap.get(time) != null)
						lastThunder = time;

					Message msg = new Message();
					Bundle data = new Bundle();
					data.putLong("time", time);
					msg.setData(data);
					msg.what = MSG_NEXT_FRAME;
					handler.sendMessage(msg);
				}

				// Fires every 3 minutes of epoch time (multiples of 180,000 ms). A layer whose
				// last data is more than 6 minutes old is flagged; e.g. at 12:09 with lastRader
				// 12:00 the gap is 9 minutes, so 100 is added.
				if (time % (3 * 1000 * 60) == 0) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putLong("time", time);
					msg.setData(data);
					int staleFlags = 0;
					if (time - lastRader > 360000) {
						staleFlags += 100;
					}
					if (time - lastThunder > 360000) {
						staleFlags += 50;
					}

					msg.arg1 = staleFlags;
					msg.what = MSG_PROGRESS;
					handler.sendMessage(msg);
				}
				newtime = -1;
				time += 60000;
				// After the final minute, 606 is posted instead of sleeping, and the loop ends.
				if (time <= mEnd)
					try {
						sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				else {
					handler.sendEmptyMessage(606);
					break;
				}
			}
		}
	}

	long lastRaderTime = 0l;// 上一次有雷达数据的时间
	/**
	 * Time of the thunder group currently drawn highlighted; it is hidden when another group is
	 * shown.
	 */
	long mLastThunderTime;

	/**
	 * Draws the radar frame for this time as a ground overlay over the frame's bounds; nothing
	 * changes when radar is hidden, the key is absent, or the frame yields no bitmap.
	 */
	public void changeOnceOverlay(long timesecond) {
		// -1 asks for the current overlay to be cleared.
		if (timesecond == -1) {
			overlay.remove();
		}
		// Moving back before lastRaderTime removes the current overlay.
		if (lastRaderTime > timesecond) {
			if (overlay != null)
				overlay.remove();
			lastRaderTime = timesecond;
		}

		if (isRaderVisible && raderMap.get(timesecond) != null) {
			RaderObject ob = raderMap.get(timesecond);

			Bitmap bitmap = ob.getBitmap();

			if (bitmap != null) {
				GroundOverlay overlay2 = aMap.addGroundOverlay(
						new GroundOverlayOptions().transparency(0.1f)
								.anchor(0.5f, 0.5f)
								.image(BitmapDescriptorFactory
										.fromBitmap(bitmap)).bearing(0.0f)
								.positionFromBounds(ob.getBounds()));

				// The new overlay is added before the old one is removed, so the map never shows a
				// gap between frames.
				if (overlay != null)
					overlay.remove();
				overlay = overlay2;
				bitmap.recycle();
			}
		}
	}

	/**
	 * Shows the group at newTime with the level-6 icon and hides the previously shown group by
	 * drawing it at level 0, which has no image. -1 only hides the previous group.
	 */
	private void changeOncePoints(long newTime) {
		if (newTime == -1l) {
			drawOneTypePoints(thunderListMap.get(mLastThunderTime), 0,
					mLastThunderTime);
		}
		if (isThunderVisible && null != thunderListMap.get(newTime)) {
			drawOneTypePoints(thunderListMap.get(newTime), 6, newTime);
			if (newTime != mLastThunderTime)
				drawOneTypePoints(thunderListMap.get(mLastThunderTime), 0,
						mLastThunderTime);
			mLastThunderTime = newTime;
		}
	}

	/**
	 * The first call for a time creates one marker per ThunderObject at zIndex 6 and caches the
	 * list. A null list caches nothing, so a later call retries creation. Later calls only
	 * restyle: a level with no image hides the markers, and any other level shows them with that
	 * icon.
	 */
	private void drawOneTypePoints(List<ThunderObject> ts, int level, long newTime) {
		if (markMap.get(newTime) == null) {
			List<Marker> markerList = new ArrayList<Marker>();
			if (ts != null) {
				for (int i = 0; i < ts.size(); i++) {
					ThunderObject tob = ts.get(i);
					LatLng lng = new LatLng(tob.getLat(), tob.getLon());
					Bitmap bm = BitmapFactory.decodeResource(
							context.getResources(), getThunderImgId(level));
					MarkerOptions options = new MarkerOptions();
					options.position(lng).zIndex(6.0f);
					Marker marker = aMap.addMarker(options);
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bm));

					markerList.add(marker);
				}
				markMap.put(newTime, markerList);
			}
		} else {
			List<Marker> markerList = markMap.get(newTime);
			BitmapDescriptor bmf = null;
			if (getThunderImgId(level) != 0) {
				Bitmap bm = BitmapFactory.decodeResource(
						context.getResources(), getThunderImgId(level));
				bmf = BitmapDescriptorFactory.fromBitmap(bm);
			}
			for (Marker marker : markerList) {
				if (bmf == null) {
					marker.setVisible(false);
				} else {
					marker.setVisible(true);
					marker.setIcon(bmf);
				}
			}
		}

	}

	/**
	 * Levels 1 to 6 map in reverse onto thunder6 down to thunder1; 0 and any other value give 0,
	 * which callers treat as hidden.
	 */
	private int getThunderImgId(int level) {
		switch (level) {
		case 0:
			return 0;// 透明
		case 1:
			return R.drawable.thunder6;
		case 2:
			return R.drawable.thunder5;
		case 3:
			return R.drawable.thunder4;
		case 4:
			return R.drawable.thunder3;
		case 5:
			return R.drawable.thunder2;
		case 6:
			return R.drawable.thunder1;
		default:
			return 0;
		}
	}

	/**
	 * Two hours: 7,200,000 ms.
	 */
	static final long RADER_RANGE = 2 * 60 * 60 * 1000;// 有效显示时间间隔

	/**
	 * mEnd is still 0 when this initializer runs, so the value is only a placeholder until
	 * initTime sets both ends in the constructor.
	 */
	long mStart = mEnd - RADER_RANGE;

	/**
	 * Truncates the current time to the minute through a format/parse round trip, e.g.
	 * 12:34:56.789 becomes 12:34:00.000, and sets mStart two hours earlier. It returns the
	 * previous mEnd so a reload can fetch only the new span; on a parse failure it returns mEnd
	 * instead.
	 */
	private long initTime() {
		long oldtime;
		try {
			oldtime = mEnd;
			mEnd = System.currentTimeMillis();
			SimpleDateFormat fs = new SimpleDateFormat("yyyyMMddHHmm");
			String time = fs.format(mEnd);

			Date d = fs.parse(time);
			mEnd = d.getTime();
			mStart = mEnd - RADER_RANGE;
			return oldtime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mEnd;
	}

	public void downRaders() {

		downRaders(mStart, mEnd);
	}

	/**
	 * Fetches radar metadata on a new thread and keys each object by its timeSecond, so a
	 * duplicate time replaces the older entry. Keys before mStart are then dropped, all under the
	 * map lock. Any exception, such as an unparsable response, is printed and no message is
	 * posted.
	 */
	public void downRaders(final long start, final long end) {
		new Thread() {
			public void run() {
				super.run();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String timeE = format.format(end);
				byte[] bytes = AppUtil.postViaHttpConnection(null,
						UrlLib.getRaderUrl(format.format(start), timeE));
				try {
					String data = JsonPare.pareJson(bytes);
					Gson gson = new Gson();
					Type type = new TypeToken<List<RaderObject>>() {
					}.getType();
					List<RaderObject> raderObs = gson.fromJson(data, type);
					synchronized (raderMap) {
						for (RaderObject rob : raderObs) {
							raderMap.put(rob.getTimeSecond(), rob);
						}

						List<Long> deleteList = new ArrayList<Long>();
						// 删除一些不再显示区域时间的缓存
						for (Map.Entry<Long, RaderObject> entry : raderMap.entrySet()) {
							if (entry.getKey() < mStart) {
								deleteList.add(entry.getKey());
							}
						}
						for (long i : deleteList) {
							raderMap.remove(i);
						}
					}

					if (handler != null)
						handler.sendEmptyMessage(MSG_RADER_OK);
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
	 * The response is a list of groups spaced 6 minutes apart from start; e.g. start 10:00 keys
	 * groups at 10:00, 10:06 and 10:12. Empty groups still advance the clock but get no key.
	 */
	public void downThunder(long start, long end) {

		new Thread() {
			public void run() {
				super.run();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String timeE = format.format(end);
				String timeS = format.format(start);
				byte[] bytes = AppUtil.postViaHttpConnection(null,
						UrlLib.getThunder(timeS, timeE));
				try {
					String data = JsonPare.pareJson(bytes);
					Gson gson = new Gson();
					Type type = new TypeToken<List<List<ThunderObject>>>() {
					}.getType();
					List<List<ThunderObject>> tdss = gson.fromJson(data, type);

					// Parsing the formatted string back drops sub-second millis, so keys line up
					// with whole-second times.
					long timestemp = format.parse(timeS).getTime();
					for (List<ThunderObject> tobs : tdss) {
						if (tobs.size() != 0)
							thunderListMap.put(timestemp, tobs);
						timestemp += 6 * 60 * 1000;// 每组数据间隔6分钟
					}

					List<Long> deleteList = new ArrayList<Long>();
					// 删除一些不再显示区域时间的缓存
					for (Map.Entry<Long, List<ThunderObject>> entry : thunderListMap
							.entrySet()) {
						if (entry.getKey() < mStart) {
							deleteList.add(entry.getKey());
						}
					}
					for (long i : deleteList) {
						thunderListMap.remove(i);
					}
					handler.sendEmptyMessage(MSG_THUNDER_OK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Downloads each frame's image unless it is already cached, then copies the cached bytes into
	 * any frame that lacks them, and finally posts MSG_RADERIMG_OK. A failure on one frame is
	 * printed and the loop moves on to the next.
	 */
	private void downRaderImgs() {
		new Thread() {
			public void run() {
				super.run();
				// A reload may put and remove frames while the images download.
				List<Map.Entry<Long, RaderObject>> entries;
				synchronized (raderMap) {
					// Copying the entries under the lock lets the slow downloads run without
					// holding it.
					entries = new ArrayList<Map.Entry<Long, RaderObject>>(raderMap.entrySet());
				}
				for (Map.Entry<Long, RaderObject> entry : entries) {
					RaderObject rob = entry.getValue();
					Log.i("mytag", rob.getRadarImageUrl());
					try {
						if (cache.get(rob.getTimeSecond() + "a") == null) {
							URL url = new URL(rob.getRadarImageUrl());
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.setRequestMethod("GET");
							con.setConnectTimeout(10 * 1000);// 超时设置10s

							byte[] bMapBytes = null;
							// Only 200 responses with a non-empty body are cached, so failed or
							// empty images are fetched again on the next pass.
							if (con.getResponseCode() == 200) {
								InputStream inStream = con.getInputStream();
								bMapBytes = AppUtil
										.inputStreamToByte(inStream);
							}

							if (bMapBytes != null && bMapBytes.length != 0)
								cache.put(rob.getTimeSecond() + "a", bMapBytes,
										3600);
						}
						// bMapBytes得到数据
						if (rob.getBitmapBytes() == null) {
							byte[] bMapBytes = cache.getAsBinary(rob.getTimeSecond()
									+ "a");
							rob.setBitmapBytes(bMapBytes);
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				if (handler != null)
					handler.sendEmptyMessage(MSG_RADERIMG_OK);
			}
		}.start();
	}

	/**
	 * f is the fraction of the window; e.g. 0.5 gives mStart + 3,600,000 ms, truncated to the
	 * minute.
	 */
	public void setProgress(float f) {
		setIsPause(true);
		ImageView img = (ImageView) root.findViewById(R.id.img_play);
		img.setImageResource(R.drawable.icon_play);
		long time = mStart + (long) (RADER_RANGE * f);
		time = timeToMin(time);// 就近机制，寻找最近的一分钟

		long[] arr = findNearestTime(time);// ／[0]雷达 [1]雷电

		// Makes the animation thread resume from the chosen minute.
		newtime = time;
		Message msg = new Message();
		Bundle data = new Bundle();
		// The thunder time and the radar time are posted as separate frames; each frame draws only
		// the layer whose map has that key.
		data.putLong("time", arr[1]);
		msg.setData(data);
		msg.what = MSG_NEXT_FRAME;
		handler.sendMessage(msg);

		msg = new Message();
		msg.what = MSG_NEXT_FRAME;
		data = new Bundle();
		data.putLong("time", arr[0]);
		msg.setData(data);

		handler.sendMessage(msg);
	}

	/**
	 * -1 means no pending seek.
	 */
	volatile long newtime = -1;

	public boolean isRaderVisible() {
		return isRaderVisible;
	}

	public boolean isThunderVisible() {
		return isThunderVisible;
	}

	MapView mapView;

	public HashMap<Long, RaderObject> getRaderMap() {
		// Returns the live map, not a copy.
		return raderMap;
	}

	public Map<Long, List<ThunderObject>> getThunderListMap() {
		return thunderListMap;
	}

	List<Long> stemp = new ArrayList<Long>();

	/**
	 * Shows or hides the current overlay at once; later frames check the flag before drawing.
	 */
	public void setIsRaderVisible(boolean b) {
		isRaderVisible = b;
		if (overlay != null)
			overlay.setVisible(b);
	}

	/**
	 * Hides every cached marker whether b is true or false; when b is true the next drawn frame
	 * shows its group again.
	 */
	public void setIsThunderVisible(boolean b) {
		isThunderVisible = b;
		for (Map.Entry<Long, List<Marker>> entry : markMap.entrySet()) {
			List<Marker> markers = entry.getValue();
			for (Marker marker : markers) {
				marker.setVisible(false);
			}
		}
	}

	public interface OnDataComplete {
		public void onDataComplete();
	}

	public void reloadThunderRader() {
		// Acts only once more than 5 minutes have passed since mEnd. It then moves the window,
		// rebuilds the timebar, and fetches only the span from the previous end to the new one.
		if (System.currentTimeMillis() - mEnd > 5 * 60 * 1000) {// 上次刷新过去了5分钟
			long lastEnd = initTime();
			showTimeView();
			reloadData(lastEnd);
		}
	}

	private void reloadData(long lastEnd) {
		// chk_flash gates the thunder fetch and chk_rader gates the radar fetch.
		CheckBox box = (CheckBox) root.findViewById(R.id.chk_flash);
		if (box.isChecked())
			downThunder(lastEnd, mEnd);
		box = (CheckBox) root.findViewById(R.id.chk_rader);
		if (box.isChecked())
			downRaders(lastEnd, mEnd);
	}

	/**
	 * Refetches the whole radar window only when the truncated minute has changed since the last
	 * check.
	 */
	private void checkTime() {
		initTime();

		if (lastEnd != mEnd) {
			downRaders();
			lastEnd = mEnd;
		}

	}

	public void setOnComplete(OnDataComplete onComplete) {
		this.onComplete = onComplete;
	}

	private int dp(float dip) {
		return AppUtil.dip2px(context, dip);
	}

	/**
	 * Floors a time to its minute by a format/parse round trip; a parse failure yields 0.
	 */
	private long timeToMin(long time) {
		SimpleDateFormat fs = new SimpleDateFormat("yyyyMMddHHmm");
		String str = fs.format(time);
		long tempTime = 0;
		try {
			tempTime = fs.parse(str).getTime();
		} catch (Exception e) {

		}
		return tempTime;
	}

	/**
	 * 查找最近可用的时间，因为每1分钟有数据，但是雷达不一定有数据，所以最近查找
	 */
	private long[] findNearestTime(long currentTime) {
		// Precondition: the time must be a whole second, otherwise IndexOutOfBoundsException is
		// thrown.
		if (currentTime % 1000 != 0) {
			throw new IndexOutOfBoundsException("find nearest time: "
					+ "Error time with value is not min");
		}
		// Index 0 holds the radar time and index 1 the thunder time. E.g. at 12:00 with radar at
		// 12:04 and 12:08 and no thunder, the result is {12:04, 12:00}.
		long[] arr = { currentTime, currentTime };

		long currentTemp = 0;

		// The scan covers the next 10 minutes from the farthest minute back, so nearer matches
		// overwrite farther ones. Each slot ends up with the nearest key found in that span, or
		// currentTime if none is found.
		for (long i = 10; i >= 0; i--) {
			currentTemp = currentTime + i * 60 * 1000;
			if (raderMap.get(currentTemp) != null
					|| thunderListMap.get(currentTemp) != null) {

				if (raderMap.get(currentTemp) != null)
					arr[0] = currentTemp;

				if (thunderListMap.get(currentTemp) != null)
					arr[1] = currentTemp;
			}

		}

		return arr;
	}

	public void recycle() {
		// Pausing and setting isRecycle make the animation loop exit and the handler drop itself;
		// the cached marker lists and thunder data are forgotten.
		isPause = true;
		isRecycle = true;
		animationThread = null;

		markMap.clear();
		thunderListMap.clear();
	}
}
