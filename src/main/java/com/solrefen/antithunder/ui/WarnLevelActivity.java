package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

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
		// Substring test on a space-separated list, so part of a name (or an empty name) also
		// matches and shows the leidian section; no stored user shows the baoyu section.
		if(userName!=null&&showType.indexOf(userName.trim())!=-1){
			findViewById(R.id.line_leidian).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.line_baoyu).setVisibility(View.VISIBLE);
		}
	}
}
