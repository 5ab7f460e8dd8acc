/*
 * Shows warning icons in two LinearLayout rows inside root: row one holds the current warning for
 * the logged-in user, row two a list of recent warnings. updateWarn1 and updateWarn2 fetch JSON on
 * worker threads. They pass the parsed PushObject or list to the handler in a Bundle under "push",
 * with what set to 110 or 220. The handler runs on the creating thread and calls showIcon, which
 * places each icon in the row given by its type level. Each handler message sets lastname from
 * getUserJson, and updateWarn1 fetches again only when getUserName differs from it.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.PushObject;
import com.solrefen.antithunder.ui.fragment.Fragment1;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DrawableIdUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class JPushMannager {

	Context context;
	ViewGroup root;

	public JPushMannager(Context context, ViewGroup root) {
		this.context = context;
		this.root = root;
	}

	String lastname;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This line runs before either branch, so any message, even one with a null payload,
			// updates the value that updateWarn1 compares.
			lastname = SharePreferenceUtil.getUserJson(context);
			if (msg.what == 110) {
				PushObject pob = (PushObject) msg.getData().getSerializable(
						"push");
				// A user without a risk alarm gets no object, and no icon.
				if (pob != null)
					showIcon(pob);
			} else if (msg.what == 220) {
				@SuppressWarnings("unchecked")
				List<PushObject> pos = (List<PushObject>) msg.getData()
						.getSerializable("push");
				LinearLayout line2 = (LinearLayout) root
						.findViewById(R.id.view_warn_icon2);
				// Row two is cleared once per list and then refilled, because showIcon only
				// appends to it.
				line2.removeAllViews();
				for (PushObject pob : pos) {
					showIcon(pob);
				}

			}
		};
	};

	/**
	 * 显示即时预警图标
	 */
	public void showIcon(final PushObject pob) {
		// An icon is shown when the forecast time is at most one hour ago, or when the operation
		// is anything but "解除". For example, a "解除" warning issued 30 minutes ago still shows, but
		// one issued two hours ago does not.
		if (System.currentTimeMillis() <= pob.getFORECASTDATE().getTime()
				+ 1000 * 60 * 60 || !pob.getOPERATION().equals("解除")) {
			LinearLayout line1 = (LinearLayout) root
					.findViewById(R.id.view_warn_icon1);
			LinearLayout line2 = (LinearLayout) root
					.findViewById(R.id.view_warn_icon2);
			ImageView iv = addWarnIcon(pob.getTYPE(), pob);
			// Level 1 replaces whatever is in row one, so that row holds one icon; level 2
			// appends. Any other level adds nothing, though the view is still built.
			if (pob.getTypeLevel() == 1) {
				line1.removeAllViews();
				line1.addView(iv);
			} else if (pob.getTypeLevel() == 2) {
				line2.addView(iv);
			}
		}
	}

	private ImageView addWarnIcon(String tag, final PushObject pob) {
		ImageView iv = new ImageView(context);
		float base = 0;
		if (pob.getTypeLevel() == 1) {
			base = 70;
		} else if (pob.getTypeLevel() == 2) {
			base = 50;
		}

		LinearLayout.LayoutParams lpram = new LinearLayout.LayoutParams(
				dp(base), (int) (dp(base) * 0.84));
		lpram.leftMargin = dp(3);
		iv.setLayoutParams(lpram);

		iv.setImageResource(DrawableIdUtil.getWarnIdByString(context,pob));
		iv.setTag(tag);

		// Only a level-1 warning that is not relieved opens the detail card on tap. Exceptions
		// from Fragment1 are printed and the tap does nothing.
		if (pob.getTypeLevel() == 1 && !pob.isRelieve()) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Fragment1.getInstance().showWarnFragment(pob);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return iv;
	}

	/**
	 * 更新即时预警
	 */
	public void updateWarn1() {
		// 判断标识
		if (lastname == null) {
			lastname = "";
		}
		String userName = SharePreferenceUtil.getUserName(context);
		if (userName == null) {
			// A null name becomes a single space, which differs from lastname's empty-string
			// fallback, so the comparison below passes. The thread then skips the request because
			// the name is null, but updateWarn2 still runs.
			userName = " ";
		}

		if (!userName.equals(lastname)) {
			// the last user's risk alarm goes before the new request
			((LinearLayout) root.findViewById(R.id.view_warn_icon1)).removeAllViews();
			// 子线程获取即时预警信息
			new Thread() {
				@Override
				public void run() {
					super.run();
					String name = SharePreferenceUtil.getUserName(context);
					if (name != null) {
						try {
							String url = UrlLib.getWeatherWarn1(SharePreferenceUtil.getUserName(context));
							byte[] b = AppUtil.postViaHttpConnection(null, url);
							String s = JsonPare.pareJson(b);
							Gson gson = new Gson();
							PushObject po = gson.fromJson(s, PushObject.class);
							// 信息传递给handler
							Message msg = new Message();
							msg.what = 110;
							Bundle bundle = new Bundle();
							bundle.putSerializable("push", po);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			// The history is refreshed only when the user changes, right after the row-one request
			// starts.
			updateWarn2();
		}
	}

	/**
	 * 更新历史预警
	 */
	public void updateWarn2() {
		// 子线程获取预警信息
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String url = UrlLib.getWeatherWarn2();
					byte[] b = AppUtil.postViaHttpConnection(null, url);
					String s = JsonPare.pareJson(b);
					Gson gson = new Gson();
					Type type = new TypeToken<List<PushObject>>() {
					}.getType();
					List<PushObject> pos = gson.fromJson(s, type);
					// 信息传递给handler
					Message msg = new Message();
					msg.what = 220;
					Bundle bundle = new Bundle();
					bundle.putSerializable("push", (Serializable) pos);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void removeAll() {
		LinearLayout line1 = (LinearLayout) root
				.findViewById(R.id.view_warn_icon1);
		LinearLayout line2 = (LinearLayout) root
				.findViewById(R.id.view_warn_icon2);
		line1.removeAllViews();
		line2.removeAllViews();
	}

	private int dp(float d) {
		return AppUtil.dip2px(context, d);
	}
}
