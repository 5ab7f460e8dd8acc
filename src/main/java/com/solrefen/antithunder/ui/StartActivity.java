/*
 * Shows the version name on a splash for 1.5 seconds, then sends a first-run user through
 * HelpActivity and everyone else straight on. Both paths end in openMain, which starts
 * MainActivity and closes the splash.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

/**
 * The launcher: shows the splash, opens the help on the first run, then the main screen.
 */
public class StartActivity extends Activity {

	static final int REQUEST_HELP = 1;
	static final long SPLASH_TIME = 1500;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainAppication.getInstance().addActivity(this);
		setContentView(R.layout.activity_start);
		((TextView) findViewById(R.id.txt_start)).setText("V" + AppUtil.getAppVersionName(this));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The first-run check is made only when the delay ends; leaving help returns
				// through onActivityResult.
				if (SharePreferenceUtil.isVirgin(StartActivity.this)) {
					startActivityForResult(new Intent(StartActivity.this, HelpActivity.class), REQUEST_HELP);
				} else {
					openMain();
				}
			}
		}, SPLASH_TIME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code from help, even a back press, leads on to the main screen.
		if (requestCode == REQUEST_HELP) {
			openMain();
		}
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing keeps back from returning to the splash.
		finish();
	}
}
