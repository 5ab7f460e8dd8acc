package com.solrefen.antithunder.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KepuActivityTest {

	@Test
	public void showsOnlyItsCategory() {
		TestServer.reset();
		// Three items, two of category 4 (k1, k2) and one of category 2 (y1). The list must end
		// with the two category-4 items, k1 first.
		TestServer.write("news.json", "[{\"minutesAgo\":10,\"Category\":4,\"Title\":\"k1\"},"
				+ "{\"minutesAgo\":20,\"Category\":2,\"Title\":\"y1\"},{\"minutesAgo\":30,\"Category\":4,\"Title\":\"k2\"}]");
		Activity activity = Robolectric.buildActivity(KepuActivity.class).setup().get();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.view_news);
		// The news loads off the main thread, so the list is awaited until it holds two rows.
		TestServer.waitFor(() -> list.getChildCount() == 2);
		assertEquals("气象科普", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
		for (int i = 0; i < 2; i++) {
			assertEquals("k" + (i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.txt_news_1)).getText().toString());
		}
	}
}
