/*
 * Shows the help pages in a ViewPager, with a PagePointUtil indicator that follows the current
 * page, unless a repeat launch is sent on to StartActivity. onCreate reads the "mode" extra and
 * the "first" preference, then builds the layout and calls initPagers. initPagers inflates
 * page_help once per image, wires the adapter and a page-change listener that moves the indicator.
 * Both the last page's click and onDestroy call loseVirgin and set RESULT_OK. A static field
 * publishes the most recently created instance.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.ui.view.PagePointUtil;
import com.solrefen.antithunder.ui.view.ViewPageAdapter;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding pager of five help images; the last image's click marks the first run as done and
 * closes with RESULT_OK.
 */
public class HelpActivity extends Activity {

	ViewPager viewPager;
	ImageView imgHelp;

	List<View> viewList;
	/**
	 * Set in onCreate to the latest created HelpActivity; getInstance returns null until the first
	 * onCreate runs.
	 */
	static HelpActivity instance;

	public static HelpActivity getInstance() {
		return instance;
	}

	private PagePointUtil pagePointUtil;

	/**
	 * Taken from the "mode" intent extra. At 0, the default when the extra is absent, a stored
	 * "first" value redirects to StartActivity; any other value always shows the pages.
	 */
	int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainAppication.getInstance().addActivity(this);

		// A missing extra yields 0, and anything thrown while reading the intent is swallowed, so
		// mode stays 0.
		try {
			mode = getIntent().getIntExtra("mode", 0);
		} catch (Exception e) {

		}

		SharedPreferences sp = getSharedPreferences("first", MODE_PRIVATE);
		// The redirect needs both a non-null "first" string and mode 0; a launch with mode 1 shows
		// the help even after the first run. finish() does not return from this method, so the
		// layout and pagers below are still built.
		if (sp.getString("first", null) != null && mode == 0) {
			startActivity(new Intent(this, StartActivity.class));
			finish();
		}
		Log.i("mytag", "HelpActivity created");
		instance = this;
		setContentView(R.layout.activity_help);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		pagePointUtil = (PagePointUtil) findViewById(R.id.page_location_layout);
		// An exception while building the pages is printed and swallowed, leaving the activity
		// showing whatever was set up before it.
		try {
			initPagers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages are added in viewing order help1, help3, help4, help5, help2; list order is pager
	 * order, and the list size (5) sets the number of indicator points.
	 */
	private void initPagers() {
		viewList = new ArrayList<View>();
		LinearLayout lay1 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.page_help, null);
		ImageView img1 = (ImageView) lay1.findViewById(R.id.img_help);
		img1.setImageDrawable(getResources().getDrawable(R.drawable.help1));
		viewList.add(lay1);

		LinearLayout lay2 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.page_help, null);
		ImageView img2 = (ImageView) lay2.findViewById(R.id.img_help);
		img2.setImageDrawable(getResources().getDrawable(R.drawable.help3));
		viewList.add(lay2);

		LinearLayout lay3 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.page_help, null);
		ImageView img3 = (ImageView) lay3.findViewById(R.id.img_help);
		img3.setImageDrawable(getResources().getDrawable(R.drawable.help4));
		viewList.add(lay3);

		LinearLayout lay4 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.page_help, null);
		ImageView img4 = (ImageView) lay4.findViewById(R.id.img_help);
		img4.setImageDrawable(getResources().getDrawable(R.drawable.help5));
		viewList.add(lay4);

		LinearLayout lay5 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.page_help, null);
		ImageView img5 = (ImageView) lay5.findViewById(R.id.img_help);
		img5.setImageDrawable(getResources().getDrawable(R.drawable.help2));
		// Only the fifth page responds to taps, ending the help with RESULT_OK.
		img5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharePreferenceUtil.loseVirgin(HelpActivity.this);
				setResult(RESULT_OK);
				finish();
			}
		});
		viewList.add(lay5);

		ViewPageAdapter mAdapter = new ViewPageAdapter(viewList);
		viewPager.setAdapter(mAdapter);

		// The point count comes from the same list as the adapter, so setPageLocation(position)
		// has a point for each position 0 to 4.
		pagePointUtil.initImageList(viewList.size());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				pagePointUtil.setPageLocation(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs however the activity ends, including Back or the redirect in onCreate, so
		// loseVirgin is called even when the last page was never tapped.
		SharePreferenceUtil.loseVirgin(this);
		setResult(RESULT_OK);
	}

}
