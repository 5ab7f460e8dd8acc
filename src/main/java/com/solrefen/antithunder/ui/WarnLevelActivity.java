package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import java.util.Arrays;

/**
 * Shows one of two warning sections chosen by the stored user name.
 */
public class WarnLevelActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainAppication.getInstance().addActivity(this);
		setContentView(R.layout.activity_warn);
		
		String showType = "hlg  egd  hgq";
		String userName = SharePreferenceUtil.getUserName(this);
		// A whole name of the space-separated list shows the leidian section; any other name, or
		// no stored user, shows the baoyu section.
		if(userName!=null&&Arrays.asList(showType.split(" +")).contains(userName.trim())){
			findViewById(R.id.line_leidian).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.line_baoyu).setVisibility(View.VISIBLE);
		}
	}
}
