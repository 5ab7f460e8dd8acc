/*
 * Polls a thunder-remind URL and shows the returned message as scrolling text in a TextView.
 * show() turns polling on and starts a ViewThread if none is current. The thread wakes every 10
 * seconds but requests at most once per 60 seconds. It sends what 999 with the "Message" field to
 * display it, or 404 to collapse the view when parsing yields null. hide() stops the loop by
 * clearing isRun and thread, which the caller, the worker and the handler all share.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒管理类
 */
public class RemindMannager {
	Context context;
	TextView tv;
	/**
	 * Built on the constructing thread's looper, so all TextView changes run there rather than on
	 * the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 999) {
				String remind = msg.getData().getString("message");
				ViewGroup.LayoutParams ps = tv.getLayoutParams();
				ps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tv.setLayoutParams(ps);
				tv.setVisibility(View.VISIBLE);
				tv.setPadding(dp(10), dp(3), dp(10), dp(3));
				Drawable d = context.getResources().getDrawable(
						R.drawable.ic_warning);
				d.setBounds(0, 0, dp(10), dp(10));
				tv.setCompoundDrawables(d, null, null, null);
				// The message is repeated four times with wide gaps, for example "A" becomes "  A
				// A         A         A", giving the marquee a long run. setSelected(true) is what
				// lets a marquee TextView scroll.
				remind = "  " + remind + "         " + remind + "         "
						+ remind + "         " + remind;
				tv.setText(remind);
				tv.setSelected(true);
				
				
			} else if (msg.what == 404) {
			
				hideView();
				
			}
		}
	};

	public RemindMannager(Context context, TextView thunderMsg) {
		this.context = context;
		tv = thunderMsg;
	}

	public void show() {
		// Once a request has recorded a user name, show() first collapses the view. That also
		// rewinds lastRequest, so the next poll fetches at once.
		if(userName!=null){
			if(!userName.equals(SharePreferenceUtil.getUserName(context))){
			}
			hideView();
		}
		isRun = true;
		// Only one worker is started. hide() nulls thread so that a later show() can start a fresh
		// one.
		if(thread==null){
			thread = new ViewThread();
			thread.start();
		}

	}

	/**
	 * Clearing isRun and the reference ends the loop after its current sleep and lets the next
	 * show() start a new thread; a thread that is no longer the current one stops.
	 */
	public void hide() {
		isRun = false;
		thread = null;
	}

	class ViewThread extends Thread {

		@Override
		public void run() {
			while (isRun && thread == this) {
				// On the first pass lastRequest is set 61000 ms in the past, so 61000 >= 60000 and
				// the first request happens immediately.
				if(lastRequest==0)lastRequest = System.currentTimeMillis()-61000;
				if (System.currentTimeMillis() - lastRequest >= 60000) {

					String url = UrlLib.getThunderRemindUrl(context);
					// The timestamp is taken before the request, so a slow or failed request still
					// waits a full minute before the next one.
					lastRequest = System.currentTimeMillis();
					userName = SharePreferenceUtil.getUserName(context);
					byte[] bs = AppUtil.postViaHttpConnection(null, url);
					// Null response bytes send no message, so the view keeps its current state.
					if (bs != null) {
						String json = JsonPare.pareJson(bs);
						if (json != null) {
							try {
								JSONObject jo = new JSONObject(json);
								String message = jo.getString("Message");
								Message msg = new Message();
								msg.what = 999;
								Bundle bd = new Bundle();
								bd.putString("message", message);
								msg.setData(bd);
								handler.sendMessage(msg);
							} catch (JSONException e) {
								Log.e("mytag",e.getMessage());
							}
						} else {
							handler.sendEmptyMessage(404);
						}
					}
				}
				try {
					// The loop condition is rechecked only after this sleep, so the worker may run
					// up to 10 seconds after hide().
					sleep(10 * 1000);
				} catch (Exception e) {

				}

			}
		}

	}

	long lastRequest = 0;
	String userName;
	/**
	 * Volatile so the worker sees hide() replacing or clearing the reference and leaves its loop.
	 */
	volatile ViewThread thread;
	boolean isRun = true;

	private void hideView() {
		ViewGroup.LayoutParams ps = tv.getLayoutParams();
		ps.height = 0;
		tv.setLayoutParams(ps);
		tv.setVisibility(View.GONE);
		// Subtracts 61 s so the minute gate opens on the next wake. After a 404 at time T,
		// lastRequest becomes T-61000, and 10 s later the gap is 71000 ms, so the worker refetches
		// instead of waiting a minute.
		lastRequest = lastRequest - 61 * 1000;
	}

	private int dp(float value) {
		return AppUtil.dip2px(context, value);
	}

}
