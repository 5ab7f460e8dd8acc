/*
 * The application object creates a static instance, starts JPush, and sets a JPush tag only for a
 * logged-in user. It keeps a list of open activities that activities add to and remove from.
 * Pressing Home, long-pressing Home and any trim-memory callback all call exit(). exit() finishes
 * every listed activity only after setIsCloseLocked(false) has been called. Push messages are kept
 * in a map keyed by their type.
 */
package com.solrefen.antithunder;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solrefen.antithunder.object.PushObject;
import com.solrefen.antithunder.utils.HomeWatcher;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainAppication extends Application {
	/**
	 * Null until onCreate runs, so getInstance() returns null before then.
	 */
	static MainAppication instance;
	boolean isLastExitCorrect;
	/**
	 * Keyed by PushObject.getTYPE(), so a new push of the same type replaces the old one.
	 */
	Map<String, PushObject> pushObjects = new HashMap<>();
	/**
	 * Starts true, so exit() does nothing until setIsCloseLocked(false) is called.
	 */
	boolean isCloseLocked = true;
	List<Activity> activities = new ArrayList<Activity>();

	public void setIsLastExitCorrect(boolean isCorrect) {
		isLastExitCorrect = isCorrect;
	}

	public boolean isLastExitCorrect() {
		return isLastExitCorrect;
	}

	public void putPushObject(PushObject ob) {
		pushObjects.put(ob.getTYPE(), ob);
	}

	public Map<String, PushObject> getPushMap() {
		return pushObjects;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.i("mytag", "[ExampleApplication] onCreate");

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Non-logged-in users get no JPush tag at startup.
		if (SharePreferenceUtil.isLogined(this)) {
			SharePreferenceUtil.setJPushTag(this);
		}

		// Kept in a field so the watcher stays referenced after onCreate returns.
		m_HomeWatcher = new HomeWatcher(this);
		m_HomeWatcher
				.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						// 在这里实现Home键处理
						exit();
					}

					@Override
					public void onHomeLongPressed() {
						exit();
					}
				});
		m_HomeWatcher.startWatch();
	}

	public static MainAppication getInstance() {
		return instance;
	}

	public void setIsCloseLocked(boolean isLocked) {
		isCloseLocked = isLocked;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every entry equal to the argument and takes it off the list.
	 */
	public void removeActivity(Activity activity) {
		for (Activity item : activities) {
			if (item.equals(activity)) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// List.remove drops only the first entry equal to the argument, while the loop above calls
		// finish once for each equal entry.
		activities.remove(activity);
	}

	/**
	 * Finishes the activities but keeps them in the list.
	 */
	public void closeAll() {
		for (Activity activity : activities) {
			activity.finish();
		}

	}

	HomeWatcher m_HomeWatcher;

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.w("mytag", "onTrimMemort: " + level);
		// Runs for every trim level, not only for severe ones.
		exit();
	}

	/**
	 * Finishes each listed activity on a new background thread and prints any exception. The list
	 * itself is left unchanged.
	 */
	public void exit() {
		if (!isCloseLocked) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Iterator<Activity> it = activities.iterator();
						while (it.hasNext()) {
							Activity activity = it.next();
							activity.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

	}

}
