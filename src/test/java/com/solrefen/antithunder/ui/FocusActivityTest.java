/*
 * Checks that unfollowing the radar layer on the focus screen is stored in preferences. It also
 * checks that the next main screen then hides the radar layer's box while a followed layer's box
 * stays visible.
 */
package com.solrefen.antithunder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FocusActivityTest {

	@Test
	public void unfollowingTheRaderHidesItOnTheMapTab() {
		TestServer.reset();
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.findViewById(R.id.btn_bottom_4).performClick();
		host.getFragmentManager().executePendingTransactions();
		// The focus screen is opened from tab 4 and built from the intent the main screen started.
		host.findViewById(R.id.txt_foucs).performClick();
		ActivityController<FocusActivity> c = Robolectric.buildActivity(FocusActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		CheckBox rader = (CheckBox) c.get().findViewById(R.id.chk_focus_rader);
		// After reset, all three layers are followed.
		assertTrue(rader.isChecked() && ((CheckBox) c.get().findViewById(R.id.chk_focus_thunder)).isChecked()
				&& ((CheckBox) c.get().findViewById(R.id.chk_focus_typhoon)).isChecked());
		rader.performClick();
		// The stored choice is read only after the screen is paused and stopped.
		c.pause().stop();
		// getNotFoucs lists the unfollowed layers by name; here that is only "rader".
		assertEquals(Collections.singletonList("rader"), SharePreferenceUtil.getNotFoucs(host));
		// the next start's map tab shows the followed layers alone
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, next.findViewById(R.id.chk_rader).getVisibility());
		assertEquals(View.VISIBLE, next.findViewById(R.id.chk_flash).getVisibility());
	}
}
