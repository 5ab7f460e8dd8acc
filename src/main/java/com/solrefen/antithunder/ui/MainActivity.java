/*
 * Hosts four bottom tabs that each show a fragment in fragment_main, and turns Back into either
 * closing fragment1's inner view or a two-press exit. onCreate registers with the application and
 * wires the tab buttons. On a fresh start it creates the TabButton, shows fragment1 and runs a
 * version check; when restored from saved state it launches StartActivity and finishes instead.
 * Unless tabLock is set, a tab click marks its button and goes through switchContent.
 * switchContent keeps each added fragment attached, hiding and showing them, and records the
 * visible one in mContent.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.ui.fragment.Fragment1;
import com.solrefen.antithunder.ui.fragment.Fragment2;
import com.solrefen.antithunder.ui.fragment.Fragment3;
import com.solrefen.antithunder.ui.fragment.Fragment4;
import com.solrefen.antithunder.ui.mannager.VersionMannager2;
import com.solrefen.antithunder.ui.view.TabButton;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	private Fragment1 fragment1;
	private Fragment2 fragment2;
	private Fragment3 fragment3;
	private Fragment4 fragment4;
	private FragmentManager fm;
	private Fragment mContent;
	private TabButton tabBar;

	/**
	 * Holds the latest created MainActivity, set in onCreate.
	 */
	public static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 平时可以删除未被锁个activity
		MainAppication.getInstance().setIsCloseLocked(false);
		MainAppication.getInstance().addActivity(this);
		instance = this;
		Log.i("mytag", "MainActivity onCreate");
		fm = getFragmentManager();
		setContentView(R.layout.activity_main);
		initListener();
		// tabBar is only created in this branch; the restore branch leaves it null and replaces
		// this activity with StartActivity.
		if (savedInstanceState == null) {
			tabBar = new TabButton(this, findViewById(R.id.bottom_menu));
			setDefaultFragment();
			new VersionMannager2(this, null, this).getNewVersion(false);
		} else {
			try {
				Intent intent = new Intent(this, StartActivity.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				Log.w("mytag", e.toString());
			}
		}

	}

	private void initListener() {
		findViewById(R.id.btn_bottom_1).setOnClickListener(tabListener);
		findViewById(R.id.btn_bottom_2).setOnClickListener(tabListener);
		findViewById(R.id.btn_bottom_3).setOnClickListener(tabListener);
		findViewById(R.id.btn_bottom_4).setOnClickListener(tabListener);
	}

	/**
	 * While true, every tab click is ignored; setTabLock lets other code toggle it.
	 */
	boolean tabLock = false;

	public void setTabLock(boolean tabLock) {
		this.tabLock = tabLock;
	}

	View.OnClickListener tabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!tabLock) {
				final FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				switch (v.getId()) {
				case R.id.btn_bottom_1:
					tabBar.seleted(v.getId());
					// Each fragment is fetched once from its class's getInstance and kept in its
					// field, so later clicks reuse it. On a fresh start fragment1 is already set
					// by setDefaultFragment, so tab 1 reuses that object.
					if (fragment1 == null) {
						fragment1 = Fragment1.getInstance();
					}
					switchContent(mContent, fragment1);
					break;
				case R.id.btn_bottom_2:
					tabBar.seleted(v.getId());
					if (fragment2 == null) {
						fragment2 = Fragment2.getInstance();
					}
					switchContent(mContent, fragment2);
					break;
				case R.id.btn_bottom_3:
					tabBar.seleted(v.getId());
					if (fragment3 == null) {
						fragment3 = Fragment3.getInstance();
					}
					switchContent(mContent, fragment3);
					break;
				case R.id.btn_bottom_4:
					tabBar.seleted(v.getId());
					if (fragment4 == null) {
						fragment4 = Fragment4.getInstance();
					}
					switchContent(mContent, fragment4);
					break;

				default:
					break;
				}
				transaction.addToBackStack(null);
				transaction.commit();
			}

		}
	};

	/**
	 * 默认加载第一个fragment
	 */
	private void setDefaultFragment() {
		// With mContent null, switchContent treats fragment1 as new and adds it with nothing to
		// hide.
		if (mContent != null) {
			mContent = null;
		}
		fragment1 = new Fragment1();
		switchContent(mContent, fragment1);
		tabBar.seleted(R.id.btn_bottom_1);

	}

	/*
	 * 切换fragment
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Does nothing when to is already visible. A fragment's first visit adds it tagged with
		// its class name and hides from; later visits hide from and show to, so each fragment
		// keeps its views. Example: after tab 2, pressing tab 1 hides Fragment2 and shows the
		// existing fragment1.
		if (mContent != to || mContent == null) {
			mContent = to;
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.add(R.id.fragment_main, to, mContent.getClass()
						.getName());
				if (from != null)
					transaction.hide(from);
				transaction.commit();
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}

		}
	}

	/**
	 * Unlike switchContent, this replaces whatever is in fragment_main, so the previous fragment
	 * is removed rather than hidden; from is not used.
	 */
	public void switchContent2(Fragment from, Fragment to) {

		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_main, to).commit();
		Log.i("mytag", "switchContent " + to.getClass().getName()
				+ to.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume and onPause are paired with this activity's own resume and
		// pause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * True for 2000 ms after the first Back press; exitBy2Click reads and resets it.
	 */
	boolean isExit;// 设置个标记

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed without calling super. fragment1 may first close its small
		// fragment; only when nothing was hidden does the exit logic run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回键
			if (!hideChildFragmentOfOne()) {
				exitBy2Click();
			}
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false when fragment1 was never created, sending Back to the exit logic.
	 */
	private boolean hideChildFragmentOfOne() {
		if (fragment1 != null) {
			return fragment1.hideSmallFragment();
		}
		return false;
	}

	private void exitBy2Click() {
		// A second Back within 2000 ms closes every tracked activity. The Timer thread clears
		// isExit after that time and then ends.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			MainAppication.getInstance().closeAll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the visible fragment.
		mContent = null;
	}
}
