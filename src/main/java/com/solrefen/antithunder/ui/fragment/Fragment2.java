/*
 * Shows the weather view built by WeatherDayMannager and supports pull-to-refresh on its scroll
 * view. Each pull calls downData, then a background thread waits 300 ms and posts message 666 to
 * handler, which ends the refresh animation. getInstance hands out one shared Fragment2, and
 * onCreateView stores itself there too.
 */
package com.solrefen.antithunder.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.ui.mannager.WeatherDayMannager;

public class Fragment2 extends Fragment implements Constans {

	ViewGroup v;

	Activity context;

	WeatherDayMannager mannager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		Log.i("mytag", "Fragment oncreate");
		context = getActivity();
		v = (ViewGroup) inflater.inflate(R.layout.fragment2, null);

		mannager = new WeatherDayMannager(v, context);

		final PullToRefreshScrollView refreshScroll = (PullToRefreshScrollView) v
				.findViewById(R.id.refresh_scroll);
		refreshScroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						mannager.downData();
						// Kept in a field so the handler, which runs later, knows which view to
						// stop.
						mRefreshScroll = refreshScroll;
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									// The indicator closes after a fixed 300 ms delay, not on a
									// signal from the manager.
									sleep(300);
									handler.sendEmptyMessage(666);
								} catch (Exception e) {
								}
							}
						}.start();
					}
				});

		return v;
	}

	PullToRefreshScrollView mRefreshScroll;
	
	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and can touch
	 * the view; only what == 666 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 666) {
				mRefreshScroll.onRefreshComplete();
			}
		}
	};

	private static Fragment2 instance;

	/**
	 * Lazily creates the shared fragment; onCreateView later overwrites instance with whichever
	 * Fragment2 builds its view.
	 */
	public static Fragment2 getInstance() {
		if (instance == null) {
			instance = new Fragment2();
		}
		return instance;
	}
}
