/*
 * Robolectric tests of the forecast tab, opened through TestServer.openTab on the main screen's
 * second bottom button. Each test writes the five-day and hourly forecast JSON through TestServer.
 * It then waits until the day list, view_weather_base, has its rows and the first row's hourly
 * strip is filled. The first test checks the dates, weekdays, icons and texts of five days and the
 * strip from the current hour on. The second checks that a pull-down refresh replaces the list
 * after the hourly request failed, with no thread crashing.
 */
package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Fragment2Test {

	/**
	 * Kept so the refresh test can reach views outside the day list.
	 */
	Activity activity;

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/** The main screen's forecast tab; returns the list of days. */
	private ViewGroup start() {
		activity = TestServer.openTab(R.id.btn_bottom_2);
		return (ViewGroup) activity.findViewById(R.id.view_weather_base);
	}

	private static String day(String time, String day, String low, String high) {
		// Night, wind and wind level are the same for every day, so each row's wind reads 东南风 and
		// then 3级 on a new line.
		return "{\"Time\":\"" + time + "\",\"Day\":\"" + day + "\",\"Night\":\"阴\",\"LowTmp\":\"" + low
				+ "\",\"HighTmp\":\"" + high + "\",\"Wind\":\"东南风\",\"WindLev\":\"3级\"}";
	}

	/** The previous, this and the next hour, as the server writes them ("HH-HH"). */
	private static String hours() {
		// The three entries run from the previous hour to the next, each HH-HH with the following
		// hour: at 14:20 they are 13-14, 14-15 and 15-16, with HighTmp 24, 25 and 26.
		SimpleDateFormat f = new SimpleDateFormat("HH");
		long now = System.currentTimeMillis(), h = 3600 * 1000;
		String json = "";
		for (int i = -1; i <= 1; i++)
			json += (i > -1 ? "," : "[") + "{\"Time\":\"" + f.format(new Date(now + i * h)) + "-"
					+ f.format(new Date(now + (i + 1) * h)) + "\",\"Weather\":\"晴\",\"HighTmp\":\"" + (25 + i) + "\"}";
		return json + "]";
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsFiveDaysAndTheHoursFromNow() {
		// 雷雨 holds no name of weather_names: its day shows without an icon
		TestServer.write("forecast5day.json", "[" + day("2024-07-01", "多云", "24", "31") + ","
				+ day("2024-07-02", "雷雨", "25", "30") + "," + day("2024-07-03", "小到中雨", "23", "27") + ","
				+ day("2024-07-04", "晴", "22", "29") + "," + day("2024-07-05", "阴", "21", "28") + "]");
		TestServer.write("forecasthour.json", hours());
		ViewGroup days = start();
		TestServer.waitFor(() -> days.getChildCount() == 5 && ((ViewGroup) days.getChildAt(0)
				.findViewById(R.id.view_weather_hour_parent)).getChildCount() > 0);

		String[] weeks = { "07-01/星期一", "07-02/星期二", "07-03/星期三", "07-04/星期四", "07-05/星期五" };
		// 0 marks a day expected to have no icon.
		int[] icons = { R.drawable.w01, 0, R.drawable.w08, R.drawable.w00, R.drawable.w02 };
		for (int i = 0; i < 5; i++) {
			View row = days.getChildAt(i);
			assertEquals(weeks[i], text(row, R.id.item_wtd_week));
			assertEquals("东南风\n3级", text(row, R.id.item_wtd_wind));
			ImageView img = (ImageView) row.findViewById(R.id.item_wtd_img);
			if (icons[i] == 0)
				assertNull(img.getDrawable());
			else
				assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
			// Only the first day's row shows the hourly strip.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.hori).getVisibility());
		}
		// Low and high temperatures joined by a slash, then two spaces and ℃.
		assertEquals("24/31  ℃", text(days.getChildAt(0), R.id.item_wtd_lowtem));

		ViewGroup strip = (ViewGroup) days.getChildAt(0).findViewById(R.id.view_weather_hour_parent);
		String hour = new SimpleDateFormat("HH").format(new Date());
		// The previous hour is left out, so the strip starts at the current hour with HighTmp 25,
		// and 晴 gives the same icon as the 晴 day.
		assertEquals(2, strip.getChildCount());
		assertEquals(hour + ":00", text(strip.getChildAt(0), R.id.txt_weatherhour_1));
		assertEquals("25℃", text(strip.getChildAt(0), R.id.txt_weatherhour_2));
		assertEquals(R.drawable.w00, shadowOf(((ImageView) strip.getChildAt(0)
				.findViewById(R.id.img_weatherhour_1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pullDownShowsTheNewListAfterAFailedHourlyDownload() {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			TestServer.write("forecast5day.json", "[" + day("2024-07-01", "多云", "24", "31") + "]");
			TestServer.write("forecasthour.json", "not json"); // the server answers 500
			ViewGroup days = start();
			// The day list still shows although the hourly request failed.
			TestServer.waitFor(() -> days.getChildCount() == 1);

			TestServer.write("forecast5day.json", "[" + day("2024-07-02", "晴", "26", "33") + ","
					+ day("2024-07-03", "阴", "25", "30") + "]");
			TestServer.write("forecasthour.json", hours());
			PullToRefreshScrollView refresh = (PullToRefreshScrollView) activity.findViewById(R.id.refresh_scroll);
			long t = SystemClock.uptimeMillis();
			// Down at y 10, moves to 40, 50 and 900, up at 900: a pull of 890 px, which is
			// expected to start a refresh.
			int[] ys = { 10, 40, 50, 900, 900 };
			for (int i = 0; i < ys.length; i++)
				refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
						: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
			assertTrue(refresh.isRefreshing());

			// Done when the two new days are shown, the refresh has stopped and the first day's
			// strip holds two hours.
			TestServer.waitFor(() -> days.getChildCount() == 2 && !refresh.isRefreshing() && ((ViewGroup) days
					.getChildAt(0).findViewById(R.id.view_weather_hour_parent)).getChildCount() == 2);
			assertEquals("07-02/星期二", text(days.getChildAt(0), R.id.item_wtd_week));
			assertEquals("26/33  ℃", text(days.getChildAt(0), R.id.item_wtd_lowtem));
			assertEquals("07-03/星期三", text(days.getChildAt(1), R.id.item_wtd_week));
			// Compared as text so a failure prints the recorded throwables.
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
