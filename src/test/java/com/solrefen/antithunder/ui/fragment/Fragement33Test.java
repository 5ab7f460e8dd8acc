package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Fragement33Test {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/**
	 * commitNow adds the fragment at once, so its views can be found as soon as open returns.
	 */
	private Activity open(String alias) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SharePreferenceUtil.saveUser(a, "{\"userName\":\"u\",\"AliasName\":\"" + alias + "\"}");
		a.getFragmentManager().beginTransaction().add(android.R.id.content, new Fragement33()).commitNow();
		return a;
	}

	/**
	 * Row 0 holds the headers, so row 1 is the first data row, as the counts below show: 3 rows
	 * for 2 stations.
	 */
	private static String cell(TableLayout t, int row, int col) {
		return ((TextView) ((TableRow) t.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	@Test
	public void yangpuUserSeesMeasuredRainAndForecast() {
		// The second station has no rain values yet still gets its own row.
		TestServer.write("yprainrealtime.json", "{\"DisasterDescription\":\"无灾情\",\"RainDescription\":\"小雨\","
				+ "\"WaterLevelDescription\":\"正常\",\"AutoStationRain\":[{\"STATION\":\"杨浦\",\"RAIN_1H\":4.2,"
				+ "\"RAIN_3H\":12,\"RAIN_6H\":12.5},{\"STATION\":\"五角场\"}],\"StationWaterLevel\":"
				+ "[{\"STATIONNAME\":\"控江路\",\"WATERDEPTH\":0.12},{\"STATIONNAME\":\"国权路\",\"WATERDEPTH\":0.05}]}");
		TestServer.write("yprainforecast.json", "[{\"PSQK\":\"新江湾\",\"H1\":2.8,\"H2\":4}]");
		Activity a = open("杨浦区");
		TextView disaster = a.findViewById(R.id.tv_disasterReport_content);
		TableLayout forecast = a.findViewById(R.id.tl_forecast_rain);
		// Both fetches run off the main thread, so the test waits until each has filled its part.
		TestServer.waitFor(() -> disaster.length() > 0 && forecast.getChildCount() > 0);
		assertEquals("杨浦区", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
		// The sections start folded, so the description is filled but not shown.
		assertFalse(disaster.isShown());

		a.findViewById(R.id.iv_rain_realtime_ctrl).performClick();
		a.findViewById(R.id.iv_rain_forecast_ctrl).performClick();
		assertTrue(disaster.isShown());
		// Each description is prefixed by two full-width spaces.
		assertEquals("　　无灾情", disaster.getText().toString());
		assertEquals("　　小雨", ((TextView) a.findViewById(R.id.tv_rain_realtime_rain_content)).getText().toString());
		assertEquals("　　正常", ((TextView) a.findViewById(R.id.tv_rain_realtime_waterlevel_content)).getText().toString());
		TableLayout rain = a.findViewById(R.id.tl_realtime_rain);
		assertEquals(3, rain.getChildCount());
		// Whole numbers are shown as doubles: 12 becomes "12.0".
		assertEquals("杨浦 4.2 12.0 12.5", cell(rain, 1, 0) + " " + cell(rain, 1, 1) + " " + cell(rain, 1, 2) + " " + cell(rain, 1, 3));
		BarChart chart = a.findViewById(R.id.chart_waterLevel);
		// One bar per water-level station; x label 1 is the second station, 国权路.
		assertEquals(2, chart.getData().getEntryCount());
		assertEquals("国权路", chart.getXAxis().getFormattedLabel(1));
		assertTrue(forecast.isShown());
		assertEquals(2, forecast.getChildCount());
		// H2 of 4 shows as "4.0".
		assertEquals("新江湾 2.8 4.0", cell(forecast, 1, 0) + " " + cell(forecast, 1, 1) + " " + cell(forecast, 1, 2));

		// A second click on the same arrow folds the section again.
		a.findViewById(R.id.iv_rain_realtime_ctrl).performClick();
		assertFalse(disaster.isShown());
	}

	@Test
	public void otherDistrictSeesNeitherSection() {
		// For any other district both sections are GONE, and nothing is written for them to fetch.
		Activity a = open("浦东新区");
		assertEquals(View.GONE, a.findViewById(R.id.ll_rain_realtime).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_rain_forecast).getVisibility());
	}

	@Test
	public void leavingBeforeTheRainDataComesIsNoCrash() throws Exception {
		TestServer.write("yprainrealtime.json", "{\"DisasterDescription\":\"无灾情\",\"AutoStationRain\":[],\"StationWaterLevel\":[]}");
		TestServer.write("yprainforecast.json", "[{\"PSQK\":\"新江湾\",\"H1\":2.8,\"H2\":4}]");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SharePreferenceUtil.saveUser(a, "{\"userName\":\"u\",\"AliasName\":\"杨浦区\"}");
		Fragement33 f = new Fragement33();
		a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// The fragment is removed right after it is added, before either answer can come.
		a.getFragmentManager().beginTransaction().remove(f).commitNow();
		// both answers arrive after the screen is left
		TestServer.waitFor(() -> held(f, "realTimeRainData") && held(f, "forecastRainData"));
		Thread.sleep(100);
		// The short sleep and one more idle let any work posted by those answers run. The test
		// passes if none of it throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean held(Fragement33 f, String data) {
		try {
			Field field = Fragement33.class.getDeclaredField(data);
			field.setAccessible(true);
			return field.get(f) != null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
