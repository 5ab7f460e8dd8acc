/*
 * Checks the weather chart panel of the map tab: the series it plots for the logged-in user's
 * station, the unit it shows, and one drawn bar. setUp serves one station with a current reading
 * and two hourly rows. openPanel logs in, hosts the map tab, waits for the weather line and taps
 * it. chart() and shown() then read the first ChartView and, by reflection, the type and values it
 * draws. tearDown closes the activity that openPanel started.
 */
package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.object.ChartBase;
import com.solrefen.antithunder.object.ChartType;
import com.solrefen.antithunder.ui.MainActivity;
import com.solrefen.antithunder.ui.view.ChartView;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FragmentChartTest {

	ActivityController<MainActivity> controller;
	Fragment1 f;

	@Before
	public void setUp() {
		TestServer.reset();
		// The rows are an hour ago and now; in that order the chart shows rain 6.3 then 4.2, wind
		// 7.2 then 4.5 and temperature 27.9 then 27.4.
		TestServer.write("stations.json", "{\"yangpu\":{\"StationID\":\"58362\",\"StationName\":\"杨浦\",\"Lon\":121.53,\"Lat\":31.29,"
				+ "\"realtime\":{\"Weather\":\"阴\",\"Tmp\":\"27\",\"Wind\":\"东风\",\"WindLev\":\"2\",\"Rain\":\"0\"},\"rows\":["
				+ "{\"minutesAgo\":60,\"Temperature\":27.9,\"RainHour\":6.3,\"WindSpeed\":7.2,\"WindDirection\":180},"
				+ "{\"minutesAgo\":0,\"Temperature\":27.4,\"RainHour\":4.2,\"WindSpeed\":4.5,\"WindDirection\":150}]}}");
	}

	@After
	public void tearDown() {
		// Needs controller to have been set by openPanel, which each of the three tests calls.
		controller.pause().stop().destroy();
	}

	/** Logged in, the map tab open and the weather line tapped. */
	private void openPanel() {
		Context context = RuntimeEnvironment.getApplication();
		SharePreferenceUtil.saveUser(context, "{\"userName\":\"yangpu\",\"AliasName\":\"杨浦区\"}");
		controller = Fragment1Test.host();
		f = Fragment1Test.tab(controller);
		TestServer.waitFor(() -> view(R.id.line_weather_parent).getVisibility() == View.VISIBLE);
		view(R.id.line_weather_parent).performClick();
		Fragment1Test.idle();
	}

	private View view(int id) {
		return f.getView().findViewById(id);
	}

	private ChartView chart() {
		ViewGroup charts = (ViewGroup) view(R.id.view_chart);
		// Returns null until the panel adds its chart, so tests can wait on it.
		return charts.getChildCount() == 0 ? null : (ChartView) charts.getChildAt(0);
	}

	/** The chart's type and the values it draws. */
	@SuppressWarnings("unchecked")
	private String shown() throws ReflectiveOperationException {
		// chartType and items are private to ChartView, so they are read by reflection, and
		// renaming them there breaks this helper.
		java.lang.reflect.Field type = ChartView.class.getDeclaredField("chartType");
		java.lang.reflect.Field items = ChartView.class.getDeclaredField("items");
		type.setAccessible(true);
		items.setAccessible(true);
		ChartType t = (ChartType) type.get(chart());
		List<ChartBase> list = (List<ChartBase>) items.get(chart());
		// Each item gives its value for the current type; the two station rows with the rain type
		// give "RainTotal [6.3, 4.2] mm".
		return t + " " + list.stream().map(i -> String.valueOf(i.getValue(t))).collect(Collectors.toList())
				+ " " + ((TextView) view(R.id.txt_unit)).getText();
	}

	@Test
	public void stationRainWindAndTemperature() throws Exception {
		openPanel();
		TestServer.waitFor(() -> chart() != null);
		assertEquals("RainTotal [6.3, 4.2] mm", shown());
		// The wind choice plots wind speed and shows the north marker; the humidity choice plots
		// temperature and hides the rain group.
		view(R.id.radio_wind).performClick();
		assertEquals("WindSpeed [7.2, 4.5] m/s", shown());
		assertEquals(View.VISIBLE, view(R.id.img_north).getVisibility());
		view(R.id.radio_humidity).performClick();
		assertEquals("Temperature [27.9, 27.4] ℃", shown());
		assertEquals(View.GONE, view(R.id.group_rain).getVisibility());

		view(R.id.view_black).performClick();
		Fragment1Test.idle();
		assertEquals(View.GONE, view(R.id.view_content).getVisibility());
	}

	@Test
	public void rainForecastAtTheDevicesPosition() throws Exception {
		// The device set below sits at 31.2, 121.44, which is 0.01 degrees in each axis from 徐家汇
		// and 0.09 from 杨浦, so the nearer station's three values are expected, in row order.
		TestServer.write("qpf.json", "[{\"StationID\":\"1\",\"StationName\":\"杨浦\",\"Lon\":121.53,\"Lat\":31.29,\"rows\":["
				+ "{\"minutesAgo\":-60,\"QPF\":3.5},{\"minutesAgo\":-120,\"QPF\":5.2}]},"
				+ "{\"StationID\":\"2\",\"StationName\":\"徐家汇\",\"Lon\":121.43,\"Lat\":31.19,\"rows\":["
				+ "{\"minutesAgo\":-60,\"QPF\":1.0},{\"minutesAgo\":-120,\"QPF\":2.0},{\"minutesAgo\":-180,\"QPF\":0.5}]}]");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.44);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		openPanel();
		view(R.id.radio_forecast).performClick();
		TestServer.waitFor(() -> chart() != null);
		assertEquals("Forecast [1.0, 2.0, 0.5] mm", shown());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aStationOfOneHourDrawsItsBarOnTheBaseLine() throws Exception {
		TestServer.write("stations.json", "{\"yangpu\":{\"realtime\":{\"Weather\":\"阴\",\"Tmp\":\"27\",\"Wind\":\"东风\","
				+ "\"WindLev\":\"2\",\"Rain\":\"0\"},\"rows\":[{\"minutesAgo\":0,\"Temperature\":27.4,\"RainHour\":4.2}]}}");
		openPanel();
		TestServer.waitFor(() -> chart() != null);
		assertEquals("RainTotal [4.2] mm", shown());
		ChartView chart = chart();
		// With unconstrained measure specs the chart picks its own size; it is then laid out and
		// drawn into a bitmap of that size, and native graphics mode makes the pixels real.
		chart.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
		Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(drawn));
		// the bar of the one hour, standing on the base line 20 px above the 600 px foot
		assertEquals(Color.WHITE, drawn.getPixel(20, 579));
		assertEquals(0, drawn.getPixel(20, 580));
	}
}
