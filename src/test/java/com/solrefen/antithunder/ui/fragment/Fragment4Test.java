package com.solrefen.antithunder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.ui.MainActivity;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Fragment4Test {

	Activity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.reset();
		JPushInterface.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The main screen's mine tab. */
	private View show() {
		activity.findViewById(R.id.btn_bottom_4).performClick();
		// Running pending transactions attaches the fragment now, so the lookup by its class-name
		// tag finds it with a view.
		activity.getFragmentManager().executePendingTransactions();
		return activity.getFragmentManager().findFragmentByTag(Fragment4.class.getName()).getView();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void login(View v, String user, String password) {
		((EditText) v.findViewById(R.id.edt_user)).setText(user);
		((EditText) v.findViewById(R.id.edt_password)).setText(password);
		v.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void wrongPairIsRefusedRightPairLogsIn() throws Exception {
		// a password with characters that a URL reserves
		TestServer.write("users.json", "[{\"userName\":\"yangpu\",\"passWord\":\"12&3 4#56\",\"user\":"
				+ "{\"userName\":\"yangpu\",\"AliasName\":\"杨浦区\",\"Image\":\"${server}user.png\"}}]");
		// The avatar is copied into the served files folder, which is created first, so the user's
		// Image address resolves to a real PNG.
		new File(TestServer.DATA, "files").mkdirs();
		Files.copy(Paths.get("src/main/res/drawable/help1.png"), new File(TestServer.DATA, "files/user.png").toPath());
		View v = show();
		login(v, "yangpu", "654321");
		// The refusal arrives asynchronously as a toast, so the test waits for a toast before
		// checking its text.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused pair must leave no user saved and keep the label at its not-logged-in text.
		assertNull(SharePreferenceUtil.getUserJson(activity));
		assertEquals("未登录", text(v, R.id.txt_login));

		login(v, "yangpu", "12&3 4#56");
		ImageView iv = (ImageView) v.findViewById(R.id.img_user);
		// the avatar (help1.png, 90 x 160) replaces the default logo (48 x 48)
		TestServer.waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight() == 160);
		assertEquals("杨浦区", text(v, R.id.txt_login));
		assertEquals(View.GONE, v.findViewById(R.id.view_login).getVisibility());
		// A successful login sets the push tags to exactly the user name.
		assertEquals(Collections.singleton("yangpu"), JPushInterface.getTags());
		// back on the map tab: the user's title and area
		TestServer.write("geometry.json", Fragment1Test.AREA);
		activity.findViewById(R.id.btn_bottom_1).performClick();
		Fragment1 map = (Fragment1) activity.getFragmentManager().findFragmentByTag(Fragment1.class.getName());
		// The title is read only after the map layer has an extent, which shows the tab has loaded
		// its area.
		TestServer.waitFor(() -> map.dlm != null && map.dlm.getExtent() != null);
		assertEquals("杨浦区", text(map.getView(), R.id.text_title));
	}

	@Test
	public void logoutForgetsTheUser() {
		// The user is saved before the tab is first shown, so the tab opens already logged in.
		SharePreferenceUtil.saveUser(activity, "{\"userName\":\"yangpu\",\"AliasName\":\"杨浦区\"}");
		View v = show();
		assertEquals("杨浦区", text(v, R.id.txt_login));
		v.findViewById(R.id.txt_exit).performClick();
		assertEquals("未登录", text(v, R.id.txt_login));
		assertEquals(View.VISIBLE, v.findViewById(R.id.view_login).getVisibility());
		// Checked through the application context, the stored login state is gone as well as the
		// label.
		assertFalse(SharePreferenceUtil.isLogined(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void pushSwitchStopsAndResumesPush() {
		// The preference is set before the tab is built, so the switch starts checked.
		SharePreferenceUtil.setIsPush(activity, true);
		Switch sw = (Switch) show().findViewById(R.id.switch_tuisong);
		assertTrue(sw.isChecked());
		sw.performClick();
		assertTrue(JPushInterface.isPushStopped(activity));
		assertFalse(SharePreferenceUtil.isPush(activity));
		sw.performClick();
		assertFalse(JPushInterface.isPushStopped(activity));
		assertTrue(SharePreferenceUtil.isPush(activity));
	}
}
