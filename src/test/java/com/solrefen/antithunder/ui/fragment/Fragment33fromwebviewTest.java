/*
 * Robolectric tests of Fragment33fromwebview, hosted alone in a plain Activity with the user set
 * through SharePreferenceUtil. For the yangpu user the fragment's WebView is shown and loads the
 * area page. Its share button then writes a PNG screenshot and starts a send intent with a
 * file-provider URI. For another district the WebView stays hidden until the fragment is shown
 * again with a yangpu user. LoadedWebView lets the WebView keep its laid-out size and report a
 * page height, so the screenshot has pixels.
 */
package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Applies the shadow to every WebView in this class's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fragment33fromwebviewTest.LoadedWebView.class)
public class Fragment33fromwebviewTest {

	/** A WebView with a laid-out frame and a loaded page's height, which the shadow alone lacks. */
	@Implements(WebView.class)
	public static class LoadedWebView extends ShadowWebView {
		@RealObject WebView real;

		@ForType(View.class)
		interface ViewFrame {
			/**
			 * Calls View's own setFrame rather than any shadowed version, so layout sizes stick.
			 */
			@Direct
			boolean setFrame(int left, int top, int right, int bottom);
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
		}

		@Implementation
		protected int getContentHeight() {
			// A fixed page height of 400 px, at scale 1.
			return 400;
		}

		@Implementation
		protected float getScale() {
			return 1f;
		}
	}

	@Before
	public void setUp() {
		TestServer.reset();
	}

	@Test
	public void loadsTheAreaPageAndSharesItsScreenshot() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The user is saved before the fragment is added, so it is there when the fragment first
		// runs.
		SharePreferenceUtil.saveUser(a, "{\"userName\":\"yangpu\",\"AliasName\":\"杨浦区\"}");
		a.getFragmentManager().beginTransaction().add(android.R.id.content, new Fragment33fromwebview()).commitNow();
		WebView web = a.findViewById(R.id.wv_yingxiang);
		assertTrue(web.isShown());
		// The URL is the antithunder.host property, then the page path, then the user's userName
		// as area.
		assertEquals(System.getProperty("antithunder.host") + "APPYPQRAIN/index.html?area=yangpu",
				shadowOf(web).getLastLoadedUrl());

		// Runs queued main-thread work, such as layout, before the screenshot is taken.
		shadowOf(Looper.getMainLooper()).idle();
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "share.app";
		target.activityInfo.name = "share.app.Send";
		// Registers one app for ACTION_SEND of images, so sharing has a target to resolve.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
		a.findViewById(R.id.img_share).performClick();

		// The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.solrefen.antithunder.fileprovider/photo/share.png", uri.toString());
		File png = new File(Environment.getExternalStorageDirectory(), "Android/data/com.solrefen.antithunder/photo/share.png");
		// The first four bytes of the saved file are compared with the expected header.
		byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
	}

	@Test
	public void anotherDistrictSeesNoPageAndTheNextUserSeesTheirs() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SharePreferenceUtil.saveUser(a, "{\"userName\":\"xuhui\",\"AliasName\":\"徐汇区\"}");
		Fragment33fromwebview f = new Fragment33fromwebview();
		a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		WebView web = a.findViewById(R.id.wv_yingxiang);
		// A xuhui user gets no page: the WebView is not shown.
		assertFalse(web.isShown());

		a.getFragmentManager().beginTransaction().hide(f).commitNow();
		SharePreferenceUtil.saveUser(a, "{\"userName\":\"yangpu\",\"AliasName\":\"杨浦区\"}");
		// Showing the fragment again reads the new user, so the page appears and loads for yangpu.
		a.getFragmentManager().beginTransaction().show(f).commitNow();
		assertTrue(web.isShown());
		assertEquals(System.getProperty("antithunder.host") + "APPYPQRAIN/index.html?area=yangpu",
				shadowOf(web).getLastLoadedUrl());
	}
}
