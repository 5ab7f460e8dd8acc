/*
 * Shows a news list driven by NewsMannger in a scroll view that can be pulled from both ends.
 * onCreateView inflates fragment3, creates the manager and loads the first batch with
 * downNext5Data. Pulling down calls downTop5Data and pulling up calls downNext5Data. After each
 * pull a thread sleeps 300 ms and posts message 666 to handler, which stops the refresh indicator.
 * getInstance keeps one shared Fragment3.
 */
package com.solrefen.antithunder.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.ui.mannager.NewsMannger;

public class Fragment3 extends Fragment implements Constans {

	View v;

	NewsMannger mannger;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;

		v = inflater.inflate(R.layout.fragment3, null);
		mannger = new NewsMannger(getActivity(), (ViewGroup) v);

		mannger.downNext5Data();

		final PullToRefreshScrollView refreshScroll = (PullToRefreshScrollView) v
				.findViewById(R.id.refresh_scroll);
		// BOTH lets the view be pulled from either end, so both callbacks of OnRefreshListener2
		// can fire.
		refreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
		refreshScroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down asks the manager first on the calling thread, then schedules
						// the indicator to close after 300 ms.
						mannger.downTop5Data();
						mRefreshScroll = refreshScroll;
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									sleep(300);
									handler.sendEmptyMessage(666);
								} catch (Exception e) {
								}
							}
						}.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Here the order differs: downNext5Data runs on the background thread,
						// after the 300 ms sleep and after 666 has been posted.
						mRefreshScroll = refreshScroll;
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									sleep(300);
									handler.sendEmptyMessage(666);
									mannger.downNext5Data();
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
	 * Bound to the creating thread, so onRefreshComplete runs there; only what == 666 is handled.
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

	private static Fragment3 instance;

	/**
	 * Lazily creates the shared fragment; onCreateView overwrites instance with whichever
	 * Fragment3 builds its view.
	 */
	public static Fragment3 getInstance() {
		if (instance == null) {
			instance = new Fragment3();
		}
		return instance;
	}
}
