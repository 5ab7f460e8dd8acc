/*
 * Drives the news tab against served JSON and checks which rows it lists and what a tap opens.
 * setUp serves a weather banner and ten news records, opens the tab and waits for the first page.
 * shown() flattens the list into one comparable string, and pull() feeds the pull-to-refresh view
 * a synthetic drag, so the loading of older and newer records can be asserted.
 */
package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.ui.HeadLine2Acitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Fragment3Test {

	Activity activity;
	ViewGroup list;
	PullToRefreshScrollView scroll;

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.write("remind.json", "{\"Content\":\"午后有雷阵雨\"}");
		StringBuilder news = new StringBuilder("[");
		for (int i = 1; i <= 10; i++) {
			// Record i gets day 20 - i, so n1 is the newest at day 19 and n10 the oldest at day
			// 10; a comma goes before every record but the first.
			news.append(i > 1 ? "," : "").append(record(i, 20 - i));
		}
		TestServer.write("news.json", news + "]");
		activity = TestServer.openTab(R.id.btn_bottom_3);
		list = (ViewGroup) activity.findViewById(R.id.view_news);
		scroll = (PullToRefreshScrollView) activity.findViewById(R.id.refresh_scroll);
		// Six children are the banner at index 0 plus five news rows, the first page.
		TestServer.waitFor(() -> list.getChildCount() == 6);
	}

	static String record(int n, int day) {
		return "{\"StrTime\":\"2024-06-" + day + " 08:00:00\",\"Title\":\"n" + n + "\",\"SimpleDescription\":\"d" + n
				+ "\",\"ImageUrl\":\"${server}news/n" + n + ".png\",\"Uri\":\"${server}news/n" + n + ".pdf\"}";
	}

	/** Each row as title/description/date, the banner as its text. */
	String shown() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Only the banner row carries a tag, and that tag decides which text views are read.
			s.append(v.getTag() != null ? text(v, R.id.txt_weather_remind)
					: text(v, R.id.txt_news_1) + "/" + text(v, R.id.txt_news_2).trim() + "/" + text(v, R.id.txt_news_time)).append(" ");
		}
		return s.toString().trim();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger drag on the list by dy pixels (positive pulls down). */
	void pull(float dy) {
		long t = SystemClock.uptimeMillis();
		// A downward pull starts near the top at y 10 and an upward one at y 300; pull(-300) moves
		// from 300 to 0 in ten steps of 30 and lifts at 0.
		float y = dy > 0 ? 10 : 300;
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	@Test
	public void showsPagesOlderOnPullUpNewerOnPullDown() {
		String page1 = "n1/d1/6月19日 n2/d2/6月18日 n3/d3/6月17日 n4/d4/6月16日 n5/d5/6月15日";
		assertEquals("午后有雷阵雨 " + page1, shown());

		// Scrolling to the bottom first lets the upward pull load the older records.
		scroll.getRefreshableView().scrollTo(0, 10000);
		pull(-300);
		// Eleven children are the banner plus two pages of five.
		TestServer.waitFor(() -> list.getChildCount() == 11 && !scroll.isRefreshing());
		String pages = page1 + " n6/d6/6月14日 n7/d7/6月13日 n8/d8/6月12日 n9/d9/6月11日 n10/d10/6月10日";
		assertEquals("午后有雷阵雨 " + pages, shown());

		// The newer fetch now serves only n11, and the assertion expects it above the ten rows
		// already shown, which stay.
		TestServer.write("news.json", "[" + record(11, 25) + "]");
		scroll.getRefreshableView().scrollTo(0, 0);
		pull(300);
		TestServer.waitFor(() -> list.getChildCount() == 12);
		assertEquals("午后有雷阵雨 n11/d11/6月25日 " + pages, shown());
	}

	@Test
	public void tapOpensTheArticlePdf() throws Exception {
		TestServer.write("files/news/n1.pdf", "%PDF-1.4 n1");
		// Child 1 is the first news row, n1, because child 0 is the banner.
		list.getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity article = Robolectric.buildActivity(HeadLine2Acitivity.class, intent).setup().get();
		PDFView pdf = (PDFView) article.findViewById(R.id.pdfView);
		// The PDF view gets its file asynchronously, so the test waits until it holds one.
		TestServer.waitFor(() -> pdf.getFile() != null);
		assertEquals("n1.pdf", pdf.getFile().getName());
		assertEquals("%PDF-1.4 n1", new String(Files.readAllBytes(pdf.getFile().toPath()), "UTF-8"));
	}
}
