/*
 * Checks that the warning-level page opened from tab 4 shows the section chosen by the saved user
 * name. "hgq" gets the leidian section; "yangpu" and a logged-out state both get the baoyu
 * section.
 */
package com.solrefen.antithunder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarnLevelActivityTest {

	/**
	 * Returns the id of the visible section, leidian checked first, or 0 when neither is visible.
	 * reset at the start lets one test call it three times from a clean state.
	 */
	private int shown(String userJson) {
		TestServer.reset();
		// A null user JSON stands for a logged-out state.
		SharePreferenceUtil.saveUser(RuntimeEnvironment.getApplication(), userJson);
		Activity host = TestServer.openTab(R.id.btn_bottom_4);
		host.findViewById(R.id.line_warnlevel).performClick();
		Activity warn = Robolectric.buildActivity(WarnLevelActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		return warn.findViewById(R.id.line_leidian).getVisibility() == View.VISIBLE ? R.id.line_leidian
				: warn.findViewById(R.id.line_baoyu).getVisibility() == View.VISIBLE ? R.id.line_baoyu : 0;
	}

	@Test
	public void showsThePageOfTheUsersDistrict() {
		assertEquals(R.id.line_leidian, shown("{\"userName\":\"hgq\"}"));
		assertEquals(R.id.line_baoyu, shown("{\"userName\":\"yangpu\"}"));
		// logged out: no user name
		assertEquals(R.id.line_baoyu, shown(null));
	}
}
