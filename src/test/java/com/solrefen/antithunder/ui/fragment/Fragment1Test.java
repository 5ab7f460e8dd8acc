/*
 * Robolectric tests of the main screen's map tab, Fragment1, run inside a full MainActivity. Each
 * test writes JSON fixtures through TestServer, which is reset before every test. It then calls
 * start() to optionally save a logged-in user and build the activity, taps the tab's toggles, and
 * waits with TestServer.waitFor until the widgets or the AMap reflect the fixtures. Readers such
 * as shown(), strikes() and onMap() inspect the markers and the map's private overlay lists, so
 * assertions see exactly what was drawn. Two tests hold a radar image download open on a local
 * socket that never replies, and fail if any thread throws while the tab goes away or reloads.
 */
package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentTransaction;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.object.DisasterObject;
import com.solrefen.antithunder.object.TyphoonPoint;
import com.solrefen.antithunder.ui.MainActivity;
import com.solrefen.antithunder.ui.mannager.RaderMannager;
import com.solrefen.antithunder.ui.mannager.RemindMannager;
import com.solrefen.antithunder.utils.ACache;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Fragment1Test {

	/**
	 * Saved user whose userName, yangpu, is the key that AREA, STATION and the reminder and risk
	 * alarm fixtures in the tests are keyed by.
	 */
	static final String USER = "{\"userName\":\"yangpu\",\"AliasName\":\"杨浦区\",\"Tag\":\"yangpu\"}";
	/**
	 * Area geometry for that user: one closed ring of five points with first and last equal, plus
	 * its extent; the outline test expects a polyline of exactly these five points and a camera
	 * target inside the extent.
	 */
	static final String AREA = "{\"yangpu\":{\"Points\":[[[121.502,31.262],[121.571,31.265],[121.568,31.331],"
			+ "[121.508,31.322],[121.502,31.262]]],\"Extent\":{\"Left\":121.502,\"Right\":121.571,\"Top\":31.331,\"Bottom\":31.262}}}";

	static final String STATION = "{\"yangpu\":{\"realtime\":{\"Weather\":\"雷阵雨\",\"Tmp\":\"27.4\","
			+ "\"Wind\":\"东南风\",\"WindLev\":\"3\",\"Rain\":\"4.2\"},\"rows\":[]}}";

	/**
	 * Set by start(); a test that destroys the activity itself sets it back to null so tearDown
	 * does not destroy it twice.
	 */
	ActivityController<MainActivity> controller;
	Fragment1 f;
	/**
	 * Test start time floored to a whole minute, the base that strike and radar frame times are
	 * built from.
	 */
	long now;

	@Before
	public void setUp() {
		TestServer.reset();
	}

	@After
	public void tearDown() {
		// Winds the activity down through pause, stop and destroy; skipped when the test already
		// did so and cleared controller.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** The main screen, started as the launcher starts it. */
	static ActivityController<MainActivity> host() {
		// setup() runs create, start and resume and makes the window visible, so the tab's view
		// and map exist when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The map tab: the main screen's first tab. */
	static Fragment1 tab(ActivityController<MainActivity> c) {
		// Looked up by the container id, so it is the instance the activity itself attached; the
		// cast fails if another fragment sits there.
		return (Fragment1) c.get().getFragmentManager().findFragmentById(R.id.fragment_main);
	}

	private void start(boolean loggedIn) {
		// The user is stored before the activity is built, so it is present from the tab's first
		// lifecycle call; logged-out tests leave preferences untouched.
		if (loggedIn)
			SharePreferenceUtil.saveUser(RuntimeEnvironment.getApplication(), USER);
		controller = host();
		f = tab(controller);
		// Integer division drops the partial minute: 1,000,059,999 ms gives 16,667 minutes, so now
		// is 1,000,020,000 ms.
		now = System.currentTimeMillis() / 60000 * 60000;
	}

	static void idle() {
		// Runs the main looper's tasks that are due now without moving its clock; posts delayed
		// into the future stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new transaction on the platform fragment manager; tests commit it with commitNow so hide,
	 * show, detach and attach apply before the next line.
	 */
	private FragmentTransaction tx() {
		return controller.get().getFragmentManager().beginTransaction();
	}

	private static void copy(String file) throws IOException {
		// Copies a fixture from stubs/data/files to the same relative path under
		// TestServer.DATA/files; Files.copy without options throws if the target already exists.
		File to = new File(TestServer.DATA, "files/" + file);
		to.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/data/files/" + file), to.toPath());
	}

	private View view(int id) {
		// Always looks inside the fragment's current view, so after detach and attach it finds the
		// new widgets; it throws if the view has been destroyed.
		return f.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int drawable(View image) {
		// Resource id the ImageView's drawable was created from, which lets tests compare icons by
		// R.drawable id.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private AMap map() {
		return ((MapView) view(R.id.map_view)).getMap();
	}

	private List<Marker> shown(Predicate<Marker> p) {
		// Only visible markers count, so a toggle that hides markers without removing them also
		// empties this list.
		return map().getMapScreenMarkers().stream().filter(m -> m.isVisible() && p.test(m)).collect(Collectors.toList());
	}

	private int strikes() {
		// Strike markers are told apart by carrying no object and z-index 6, unlike typhoon points
		// and disaster reports, which carry objects.
		return shown(m -> m.getObject() == null && m.getZIndex() == 6f).size();
	}

	/** What the map holds of one overlay kind (the stand-in keeps "polylines", "circles", "groundOverlays"). */
	@SuppressWarnings("unchecked")
	private <T> List<T> onMap(String kind) {
		try {
			// Reads a private field of AMap by name, so the list returned is the field's own
			// reference and changes as the map adds or removes overlays.
			Field field = AMap.class.getDeclaredField(kind);
			field.setAccessible(true);
			return (List<T>) field.get(map());
		} catch (ReflectiveOperationException e) {
			// Turned unchecked so the helper can be called inside waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Like Runnable, but the steps receive the stalled server socket and may throw checked
	 * exceptions such as IOException or InterruptedException.
	 */
	interface Stalled {
		void run(ServerSocket stall) throws Exception;
	}

	/** Runs the steps with a socket that never answers, and asserts that no thread of the app failed. */
	private static void noCrashWithAStalledImage(Stalled steps) throws Exception {
		// Copy-on-write because the handler adds from app threads while the test thread reads the
		// list afterwards.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on threads without their own handler are recorded here while the
		// steps run, instead of only being printed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Port 0 picks a free port; with backlog 1 on loopback the app can connect, but nothing
		// ever writes a reply.
		ServerSocket stall = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			steps.run(stall);
		} finally {
			// Both cleanups run even if the steps throw, so a failed test leaves no open port and
			// the default handler is restored.
			stall.close();
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// The failure message lists the recorded throwables.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	/** Waits for the app's request on a socket that never answers, and returns it, held. */
	private static Socket held(ServerSocket stall) throws IOException {
		// Each accept waits at most 20 ms; the timeout surfaces as an IOException, which returns
		// false so waitFor polls again.
		stall.setSoTimeout(20);
		// One-element array so the lambda can hand the accepted socket out, since captured locals
		// must be effectively final.
		Socket[] image = new Socket[1];
		TestServer.waitFor(() -> {
			try {
				return (image[0] = stall.accept()) != null;
			} catch (IOException e) {
				return false;
			}
		});
		// The socket stays open and unread, so the app's request hangs until the test closes it.
		return image[0];
	}

	private static String strike(long time) {
		// UnixDatetime is in seconds, so the milliseconds are divided by 1000; every strike uses
		// the same position.
		return "{\"UnixDatetime\":" + time / 1000 + ",\"Lon\":121.5,\"Lat\":31.3}";
	}

	private static String frame(long time, String url, double bottom) {
		// Only Bottom varies between frames, so a test can tell which frame is shown from the
		// overlay's southwest latitude, 29 or 30 in the radar test.
		return "{\"TimeSecond\":" + time / 1000 + ",\"RadarImageUrl\":\"" + url
				+ "\",\"ImageExtent\":{\"Left\":119.5,\"Right\":123.5,\"Top\":33.0,\"Bottom\":" + bottom + "}}";
	}

	/** One typhoon: three observed points, then two forecast from the last one. */
	private static String typhoon() {
		// Each entry is lon,lat,period; period 0 marks an observed point, 12 and 24 the forecasts.
		String[] p = { "123.8,27.6,0", "123.1,28.5,0", "122.6,29.3,0", "122.2,30.6,12", "122.4,32.4,24" };
		StringBuilder sb = new StringBuilder("[[");
		for (int i = 0; i < p.length; i++) {
			String[] q = p[i].split(",");
			boolean real = q[2].equals("0");
			// Observed points get successive hours and wind radii 350, 150 and 60 for WR7, WR10
			// and WR12. Forecasts share the last observed hour and carry 9999 in every radius, as
			// WR8 does for all points.
			sb.append(i > 0 ? "," : "").append("{\"TFBH\":\"1509\",\"CHName\":\"灿鸿\",\"ENName\":\"CHAN-HOM\",\"Level\":\"台风\",")
					.append("\"DateTime\":\"2015-07-10 ").append(real ? 10 + i : 12).append(":00:00\",\"Lon\":\"").append(q[0])
					.append("\",\"Lat\":\"").append(q[1]).append("\",\"Period\":\"").append(q[2]).append("\",\"WR7\":\"")
					.append(real ? 350 : 9999).append("\",\"WR8\":\"9999\",\"WR10\":\"").append(real ? 150 : 9999)
					.append("\",\"WR12\":\"").append(real ? 60 : 9999).append("\"}");
		}
		// Closes an array holding this one track.
		return sb.append("]]").toString();
	}

	@Test
	public void weatherLineAndLightningReminder() {
		TestServer.write("stations.json", STATION);
		TestServer.write("thunderremind.json", "{\"yangpu\":{\"Message\":\"一小时内有雷电\"}}");
		start(true);
		// The weather line and the lightning reminder come from separate fixtures, so the test
		// waits until both are visible.
		TestServer.waitFor(() -> view(R.id.line_weather_parent).getVisibility() == View.VISIBLE
				&& view(R.id.txt_warn_flash).getVisibility() == View.VISIBLE);
		assertEquals("雷阵雨　27.4℃", text(R.id.txt_1));
		assertEquals("东南风　3级", text(R.id.txt_2));
		assertEquals("雨量：4.2 mm", text(R.id.txt_3));
		// Only checked to include the server's Message, not to equal it.
		assertTrue(text(R.id.txt_warn_flash).contains("一小时内有雷电"));
	}

	@Test
	public void warningIconsAndTheWarningPanel() {
		// The risk alarm is keyed by the user; the three public warnings are a plain list.
		TestServer.write("riskalarms.json", "{\"yangpu\":{\"minutesAgo\":10,\"TYPE\":\"暴雨内涝风险预警\",\"OPERATION\":\"发布\","
				+ "\"LEVEL\":\"黄色\",\"CONTENT\":\"内涝风险较高\",\"GUIDE\":\"避免低洼地带\"}}");
		TestServer.write("warnings.json", "[{\"minutesAgo\":30,\"TYPE\":\"暴雨\",\"OPERATION\":\"发布\",\"LEVEL\":\"蓝色\"},"
				+ "{\"minutesAgo\":10,\"TYPE\":\"雷电\",\"OPERATION\":\"解除\",\"LEVEL\":\"黄色\"},"
				+ "{\"minutesAgo\":5,\"TYPE\":\"大风\",\"OPERATION\":\"发布\",\"LEVEL\":\"橙色\"}]");
		start(true);
		LinearLayout icons1 = (LinearLayout) view(R.id.view_warn_icon1);
		LinearLayout icons2 = (LinearLayout) view(R.id.view_warn_icon2);
		// One risk icon in the first row, and one icon per public warning in the second row, in
		// list order, including the one whose OPERATION is 解除.
		TestServer.waitFor(() -> icons1.getChildCount() == 1 && icons2.getChildCount() == 3);
		assertEquals(R.drawable.bynlfxyj_3, drawable(icons1.getChildAt(0)));
		assertEquals(R.drawable.by_4, drawable(icons2.getChildAt(0)));
		assertEquals(R.drawable.ld_5, drawable(icons2.getChildAt(1)));
		assertEquals(R.drawable.df_2, drawable(icons2.getChildAt(2)));

		// Tapping the risk icon opens the warning panel over a dark layer, titled with the alarm's
		// TYPE and its level, here 黄色 shown as III.
		icons1.getChildAt(0).performClick();
		idle();
		assertEquals(View.VISIBLE, view(R.id.view_black).getVisibility());
		assertEquals("暴雨内涝风险预警III级别预警", text(R.id.txt_title));
		assertEquals(R.drawable.bynlfxyj_3, drawable(view(R.id.img_fragment_warn)));
		// A tap on the panel's scroll area closes it.
		view(R.id.scroll_warn).performClick();
		idle();
		assertEquals(View.GONE, view(R.id.view_content).getVisibility());

		// logged out on the mine tab, the map tab keeps no risk alarm
		controller.get().findViewById(R.id.btn_bottom_4).performClick();
		// Pending transactions run right away so each tab switch is in place before the next tap.
		controller.get().getFragmentManager().executePendingTransactions();
		controller.get().findViewById(R.id.txt_exit).performClick();
		controller.get().findViewById(R.id.btn_bottom_1).performClick();
		controller.get().getFragmentManager().executePendingTransactions();
		idle();
		// The risk row is emptied once the user is gone.
		assertEquals(0, icons1.getChildCount());
	}

	@Test
	public void aUserWithoutRiskAlarmStillSeesThePublicWarnings() {
		TestServer.write("warnings.json", "[{\"minutesAgo\":30,\"TYPE\":\"暴雨\",\"OPERATION\":\"发布\",\"LEVEL\":\"蓝色\"}]");
		start(true);
		// Waits for the public warning, then idles so a late risk icon would already have been
		// added when the first row is checked.
		TestServer.waitFor(() -> ((LinearLayout) view(R.id.view_warn_icon2)).getChildCount() == 1);
		idle();
		assertEquals(0, ((LinearLayout) view(R.id.view_warn_icon1)).getChildCount());
	}

	@Test
	public void radarFramesWithTimeBarPlayAndSeek() throws Exception {
		start(false);
		copy("radar/r1.png");
		String url = "${server}radar/r1.png";
		// Both frames use the same copied image and are 60 and 6 minutes old, so only their
		// Bottom, 29 or 30, tells them apart.
		TestServer.write("radar.json", "[" + frame(now - 60 * 60000, url, 29) + "," + frame(now - 6 * 60000, url, 30) + "]");
		view(R.id.chk_rader).performClick();
		// Only one ground overlay exists at a time; after loading, it is the newest frame, with
		// Bottom 30.
		TestServer.waitFor(() -> onMap("groundOverlays").size() == 1);
		assertEquals(30, ((GroundOverlay) onMap("groundOverlays").get(0)).getBounds().southwest.latitude, 0);
		assertEquals(View.VISIBLE, view(R.id.line_time).getVisibility());
		assertEquals(R.drawable.tl_rader, drawable(view(R.id.img_tuli_r)));
		SeekBar bar = (SeekBar) view(R.id.seek_bar_m);
		// The newest frame puts the time bar at 95.
		assertEquals(95, bar.getProgress());
		// The frame image is cached under its time in milliseconds followed by "a".
		assertNotNull(ACache.get(f.getActivity()).getAsBinary((now - 6 * 60000) + "a"));

		bar.setProgress(50);
		// setProgress from code ends no touch, so the listener's stop-tracking call is made by
		// hand; progress 50 selects the older frame, with Bottom 29.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		TestServer.waitFor(() -> ((GroundOverlay) onMap("groundOverlays").get(0)).getBounds().southwest.latitude == 29);
		view(R.id.img_play).performClick();
		// Playing shows the pause icon, and the bar moves on past 52 by itself.
		assertEquals(R.drawable.pause, drawable(view(R.id.img_play)));
		TestServer.waitFor(() -> bar.getProgress() > 52);
		view(R.id.img_play).performClick();
		assertEquals(R.drawable.icon_play, drawable(view(R.id.img_play)));
		// after a pause, play again moves the frames on
		Thread.sleep(500);
		// The sleep and idle let any step already queued by playback run, so the progress read
		// next is where playing really stopped.
		idle();
		int paused = bar.getProgress();
		view(R.id.img_play).performClick();
		TestServer.waitFor(() -> bar.getProgress() > paused);
	}

	@Test
	public void lightningOfTheCurrentSixMinutes() {
		start(false);
		// Four strikes, 30, 1, 2 and 3 minutes before now; only the three recent ones belong to
		// the current six minutes.
		TestServer.write("lightning.json", "[" + strike(now - 30 * 60000) + "," + strike(now - 60000) + ","
				+ strike(now - 2 * 60000) + "," + strike(now - 3 * 60000) + "]");
		view(R.id.chk_flash).performClick();
		TestServer.waitFor(() -> strikes() == 3);
		idle();
		// Exactly three markers are on the map, so the old strike is not added hidden.
		assertEquals(3, map().getMapScreenMarkers().size());
		assertEquals(View.VISIBLE, view(R.id.line_time).getVisibility());
		assertEquals("上海", text(R.id.text_title));
		// Logged out, the title is the city and the update button is gone.
		assertEquals(View.GONE, view(R.id.chk_update).getVisibility());
	}

	@Test
	public void typhoonTrackCirclesAndPopup() {
		TestServer.write("typhoon.json", typhoon());
		start(false);
		view(R.id.chk_typhone).performClick();
		// Five markers, one per track point.
		TestServer.waitFor(() -> map().getMapScreenMarkers().size() == 5);
		List<Polyline> lines = onMap("polylines");
		assertEquals(4, lines.size());
		// Five points give four segments; two of them are dotted, as many as there are forecast
		// points.
		assertEquals(2, lines.stream().filter(Polyline::isDottedLine).count());
		List<Circle> circles = onMap("circles");
		assertEquals(3, circles.size());
		// Three wind circles, one per radius other than 9999, centred on the last observed point.
		assertEquals(new LatLng(29.3, 122.6), circles.get(0).getCenter());
		// the 12-level radius is 60 km
		assertEquals(60000, circles.get(2).getRadius(), 0);
		// The camera moves inside the track's bounds, 27.6 to 32.4 north and 122.2 to 123.8 east.
		LatLng target = map().getCameraPosition().target;
		assertTrue(target.latitude > 27.6 && target.latitude < 32.4 && target.longitude > 122.2 && target.longitude < 123.8);

		Marker first = map().getMapScreenMarkers().get(0);
		// Clicking a point adds one popup marker whose object is a Double, and moves the circles
		// to that point while keeping their radii.
		map().performMarkerClick(first);
		assertEquals(1, shown(m -> m.getObject() instanceof Double).size());
		assertEquals(first.getPosition(), ((Circle) onMap("circles").get(0)).getCenter());
		assertEquals(60000, ((Circle) onMap("circles").get(2)).getRadius(), 0);
		// A map click away from the track removes the popup and the circles, leaving the five
		// points.
		map().performMapClick(new LatLng(30, 120));
		assertEquals(5, map().getMapScreenMarkers().size());
		assertEquals(0, onMap("circles").size());

		view(R.id.chk_typhone).performClick();
		// Turning the typhoon layer off leaves no marker visible.
		assertEquals(0, shown(m -> true).size());
	}

	@Test
	public void disasterReportsAndTheReportPanel() throws Exception {
		copy("disaster/d1.png");
		// Only the second report has an image, which comes from the copied file.
		TestServer.write("disasters.json", "[{\"minutesAgo\":50,\"Type\":\"01\",\"Description\":\"控江路积水\",\"Lon\":121.535,\"Lat\":31.278},"
				+ "{\"minutesAgo\":20,\"Type\":\"02\",\"Description\":\"树木被雷击\",\"Lon\":121.514,\"Lat\":31.301,"
				+ "\"ImageUrl\":\"${server}disaster/d1.png\"}]");
		start(true);
		view(R.id.chk_disaster).performClick();
		TestServer.waitFor(() -> shown(m -> m.getObject() instanceof DisasterObject).size() == 2);

		// Opens the panel of the second visible report.
		map().performMarkerClick(shown(m -> m.getObject() instanceof DisasterObject).get(1));
		idle();
		// Type code 02 shows as 雷电; the description gains two leading spaces, and the time is
		// formatted as year-month-day and hours:minutes:seconds.
		assertEquals("类型：雷电", text(R.id.txt_d_type));
		assertEquals("  树木被雷击", text(R.id.txt_d_des));
		assertEquals("经度：121.514", text(R.id.txt_d_lon));
		assertEquals("纬度：31.301", text(R.id.txt_d_lat));
		assertTrue(text(R.id.txt_d_time).matches("时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		TestServer.waitFor(() -> {
			// idleFor moves the looper clock on by 200 ms per poll, so delayed posts that set the
			// downloaded image get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return ((ImageView) view(R.id.img_d)).getDrawable() != null;
		});
		((View) view(R.id.img_d).getParent()).performClick();
		idle();
		assertEquals(View.GONE, view(R.id.view_content).getVisibility());
	}

	@Test
	public void loggedInTheUsersAreaIsOutlined() {
		TestServer.write("geometry.json", AREA);
		start(true);
		// Logged in, the area outline is the only polyline.
		TestServer.waitFor(() -> onMap("polylines").size() == 1);
		Polyline outline = (Polyline) onMap("polylines").get(0);
		assertEquals(5, outline.getPoints().size());
		// The camera target lies inside f.dlm's extent and the zoom is at least 11, so the view is
		// fitted to the area.
		assertTrue(f.dlm.getExtent().contains(map().getCameraPosition().target));
		assertTrue(map().getCameraPosition().zoom >= 11);
		assertEquals("杨浦区", text(R.id.text_title));
		assertEquals(View.VISIBLE, view(R.id.chk_disaster).getVisibility());
		// Logged in, the disaster toggle and the update button show; logged out, the update button
		// is gone.
		assertEquals(View.VISIBLE, view(R.id.chk_update).getVisibility());
	}

	@Test
	public void redrawingTheOutlineKeepsTheLightning() {
		TestServer.write("geometry.json", AREA);
		start(true);
		// Strikes 1 and 2 minutes old, both inside the current window.
		TestServer.write("lightning.json", "[" + strike(now - 60000) + "," + strike(now - 2 * 60000) + "]");
		TestServer.waitFor(() -> onMap("polylines").size() == 1);
		view(R.id.chk_flash).performClick();
		TestServer.waitFor(() -> strikes() == 2);
		// Kept by reference; the outline drawn again is a new object, which the wait below checks
		// with !=.
		Object outline = onMap("polylines").get(0);
		// a switch to another tab and back draws the outline again
		tx().hide(f).commitNow();
		tx().show(f).commitNow();
		TestServer.waitFor(() -> onMap("polylines").size() == 1 && onMap("polylines").get(0) != outline);
		view(R.id.chk_flash).performClick();
		assertEquals(2, strikes());
	}

	@Test
	public void aViewMadeAgainShowsItsOwnMapWeatherLineAndReminder() {
		TestServer.write("typhoon.json", typhoon());
		TestServer.write("stations.json", STATION);
		TestServer.write("thunderremind.json", "{\"yangpu\":{\"Message\":\"一小时内有雷电\"}}");
		start(true);
		// Detach and attach destroy and rebuild the fragment's view, so view() now reads the new
		// widgets and the new map.
		tx().detach(f).commitNow();
		tx().attach(f).commitNow();
		view(R.id.chk_typhone).performClick();
		// The typhoon track, the weather line and the reminder must all reach the rebuilt view.
		TestServer.waitFor(() -> shown(m -> m.getObject() instanceof TyphoonPoint).size() == 5
				&& view(R.id.line_weather_parent).getVisibility() == View.VISIBLE
				&& view(R.id.txt_warn_flash).getVisibility() == View.VISIBLE);
	}

	@Test
	public void radarImagesArrivingAfterTheTabIsGoneDoNotCrash() throws Exception {
		// The activity is destroyed while the radar image request still hangs, then the socket is
		// closed so the download ends with no tab left.
		noCrashWithAStalledImage(stall -> {
			start(false);
			String url = "http://127.0.0.1:" + stall.getLocalPort() + "/r.png";
			TestServer.write("radar.json", "[" + frame(now - 6 * 60000, url, 30) + "]");
			view(R.id.chk_rader).performClick();
			// the image download is held until the tab is gone
			Socket image = held(stall);
			view(R.id.chk_flash).performClick();
			controller.pause().stop().destroy();
			// Cleared so tearDown does not destroy it again.
			controller = null;
			// Half a second lets background work react to the destroy, and idle runs whatever it
			// posted.
			Thread.sleep(500);
			idle();
			stall.close();
			image.close();
			// Gives the failed download time to end on its thread while crashes are still
			// recorded.
			Thread.sleep(500);
		});
	}

	@Test
	public void aReloadWhileTheRadarImagesDownloadDoesNotCrash() throws Exception {
		noCrashWithAStalledImage(stall -> {
			start(false);
			copy("radar/r1.png");
			String url = "http://127.0.0.1:" + stall.getLocalPort() + "/r.png";
			// The older frame's image hangs, while the newer one comes from the copied file.
			TestServer.write("radar.json", "[" + frame(now - 20 * 60000, url, 30) + ","
					+ frame(now - 10 * 60000, "${server}radar/r1.png", 30) + "]");
			view(R.id.chk_rader).performClick();
			// the first image is held while the frames are loaded again
			Socket image = held(stall);
			// six minutes on, a move of the time bar loads the new frames
			Field end = RaderMannager.class.getDeclaredField("mEnd");
			// mEnd is private, so it is moved six minutes back through reflection.
			end.setAccessible(true);
			end.setLong(f.mannager, end.getLong(f.mannager) - 6 * 60000);
			TestServer.write("radar.json", "[" + frame(now - 3 * 60000, "${server}radar/r1.png", 30) + "]");
			((SeekBar) view(R.id.seek_bar_m)).setProgress(40);
			// Three frames are expected: the two first ones and the new one, 3 minutes old.
			TestServer.waitFor(() -> f.mannager.getRaderMap().size() == 3);
			// Closing the socket lets the held download fail while crashes are still being
			// recorded.
			stall.close();
			image.close();
			Thread.sleep(500);
			idle();
		});
	}

	@Test
	public void theReminderPollsFromOneThreadAfterTheTabIsHiddenAndShown() throws Exception {
		start(false);
		Field thread = RemindMannager.class.getDeclaredField("thread");
		thread.setAccessible(true);
		// The reminder's polling thread from before the tab is hidden and shown again.
		Thread first = (Thread) thread.get(f.remindMannager);
		tx().hide(f).commitNow();
		tx().show(f).commitNow();
		Thread second = (Thread) thread.get(f.remindMannager);
		// the first thread's sleep ends
		first.interrupt();
		// join waits at most 2 s for the interrupted thread to end.
		first.join(2000);
		assertFalse(first.isAlive());
		// The old thread has stopped and the current one polls, so only one thread is left.
		assertTrue(second.isAlive());
	}

	@Test
	public void aTyphoonListWithAnEmptyTrackIsAskedForAgain() throws Exception {
		// A list whose only track is empty.
		TestServer.write("typhoon.json", "[[]]");
		start(false);
		view(R.id.chk_typhone).performClick();
		// Waits for the empty answer to arrive and be handled before the layer is turned off.
		Thread.sleep(500);
		idle();
		view(R.id.chk_typhone).performClick();
		// shown again once the server has a track
		TestServer.write("typhoon.json", typhoon());
		view(R.id.chk_typhone).performClick();
		// The third tap must fetch again, since the empty track was not kept as loaded.
		TestServer.waitFor(() -> shown(m -> m.getObject() instanceof TyphoonPoint).size() == 5);
	}
}
