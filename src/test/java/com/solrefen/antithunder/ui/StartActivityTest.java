/*
 * Follows the start of the app. The splash leads to help on the first start and straight to the
 * main screen afterwards. The tests also cover help's five pages with their dots, switching tabs,
 * and the two ways the main screen closes: back twice, or a Home close-system-dialogs broadcast.
 */
package com.solrefen.antithunder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/** Runs the splash and returns the activity the launcher then started. */
	private Intent startApp(Activity start) {
		// Idling the main looper for SPLASH_TIME runs the splash's delayed step. The next started
		// intent is the screen the splash chose.
		ShadowLooper.idleMainLooper(StartActivity.SPLASH_TIME, java.util.concurrent.TimeUnit.MILLISECONDS);
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstStartGoesThroughHelpToTheMapTabSecondStartSkipsHelp() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent help = startApp(start);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ViewPager pager = (ViewPager) helpActivity.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) helpActivity.findViewById(R.id.page_location_layout);
		// Five help pages, each with one dot.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		pager.setCurrentItem(4);
		// After moving to the last page (index 4), its dot shows dot_d and the first dot shows
		// dot. The drawable's resource id tells which.
		assertEquals(R.drawable.dot_d, shadowOf(((ImageView) dots.getChildAt(4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// The image on the last page ends help with RESULT_OK.
		helpActivity.viewList.get(4).findViewById(R.id.img_help).performClick();
		assertTrue(helpActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(helpActivity).getResultCode());
		// Handing that result back makes the start screen open the main screen and finish.
		shadowOf(start).receiveResult(help, Activity.RESULT_OK, null);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(mainActivity.getFragmentManager().findFragmentById(R.id.fragment_main).isVisible());
		assertTrue(mainActivity.findViewById(R.id.chk_rader).isShown());

		// A second start in the same test skips help, because the first start has already gone
		// through it.
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), startApp(again).getComponent().getClassName());
	}

	@Test
	public void aTabClickShowsThatTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View map = main.findViewById(R.id.chk_rader);
		main.findViewById(R.id.btn_bottom_4).performClick();
		// Idling lets the tab change take effect before visibility is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.btn_login).isShown());
		assertFalse(map.isShown());
		// The selected tab's label turns the opaque colour 0xff007ed9.
		assertEquals(0xff007ed9, ((android.widget.TextView) main.findViewById(R.id.txt4)).getCurrentTextColor());
		main.findViewById(R.id.btn_bottom_1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(map.isShown());
	}

	@Test
	public void backTwiceOrHomeClosesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only warns with a toast; a second one closes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The "homekey" reason is the one that reaches onHomePressed. Delivery runs through the
		// main looper, so the test waits for the close.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		TestServer.waitFor(again::isFinishing);
	}
}
