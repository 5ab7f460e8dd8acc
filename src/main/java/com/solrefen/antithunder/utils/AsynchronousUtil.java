/*
 * Runs an HTTP POST on a new thread and reports to an OnAsynchronousWork callback through a
 * Handler: message 111 is sent before the request and 666 after it, with the response bytes.
 * setOnWork must be called before start, because handleMessage throws when onWork is null.
 */
package com.solrefen.antithunder.utils;

import android.os.Handler;
import android.os.Message;

public class AsynchronousUtil {

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, and the
	 * callbacks run on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (onWork == null) {
				throw new NullPointerException("OnAsynchronousWork is null");
			}
			if (msg.what == 111) {
				onWork.onConnectReady();
			}
			if (msg.what == 666) {
				onWork.onConnectComplete(output);
			}

		}

	};
	OnAsynchronousWork onWork;

	public void setOnWork(OnAsynchronousWork onWork) {
		this.onWork = onWork;
	}

	public void start(final byte[] input, final String url) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(111);
				try {
					output = AppUtil.postViaHttpConnection(input,url);
					// postViaHttpConnection catches every failure and returns null, so onConnectComplete
					// fires then too, with null.
					handler.sendEmptyMessage(666);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Set by the worker thread before it sends 666, and read by the handler when that message
	 * arrives.
	 */
	byte output[];

	public static interface OnAsynchronousWork {
		void onConnectReady();

		void onConnectComplete(byte output[]);
	}
}
