package com.solrefen.antithunder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.ui.fragment.Fragment4;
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
	public void unfollowedRaderIsStoredForTheMapTab() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new Fragment4()).commitNow();
		host.findViewById(R.id.txt_foucs).performClick();
		ActivityController<FocusActivity> c = Robolectric.buildActivity(FocusActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		CheckBox rader = (CheckBox) c.get().findViewById(R.id.chk_focus_rader);
		assertTrue(rader.isChecked() && ((CheckBox) c.get().findViewById(R.id.chk_focus_thunder)).isChecked()
				&& ((CheckBox) c.get().findViewById(R.id.chk_focus_typhoon)).isChecked());
		rader.performClick();
		c.pause().stop();
		// the map tab hides chk_rader for each "rader" in this list
		assertEquals(Collections.singletonList("rader"), SharePreferenceUtil.getNotFoucs(host));
	}
}
