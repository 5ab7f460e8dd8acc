package com.solrefen.antithunder.ui.mannager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DownloadService;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VersionMannager2Test {

	Activity activity;

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/** Starts the main screen on the mine tab; a newer version on the server is offered at once. */
	private AlertDialog start(boolean newer) {
		activity = TestServer.openTab(R.id.btn_bottom_4);
		if (newer)
			TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void serve(String version, String label) {
		TestServer.write("appversion.json", "[{\"packagename\":\"com.solrefen.antithunder\",\"versionnumber\":"
				+ version + ",\"versionlabel\":\"" + label + "\",\"downloadurl\":\"${server}apk/antithunder.apk\"}]");
	}

	/** Taps "check for updates" on the mine tab and waits for the dialog of a newer version. */
	private AlertDialog check() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.btn_version).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		serve("2", "2.0");
		start(true);
		TestServer.write("files/apk/antithunder.apk", "APK 2.0");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// public folders lie under the external storage, as on a device
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// the host binds the service
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, DownloadService.class), service.onBind(null));

		AlertDialog dialog = check();
		assertEquals("当前版本1.0，检测到新版本2.0，是否下载更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// on mobile data the service asks first
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("正在下载更新包", ShadowToast.getTextOfLatestToast());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前正处于移动网络环境下,下载该文件会消耗你的数据流量。\n\n确定使用数据流量下载?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] started = new Intent[1];
		TestServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		assertEquals("content://com.solrefen.antithunder.provider/download/antithunder.apk",
				started[0].getData().toString());
		File apk = new File(DownloadService.getDownloadDir(), "antithunder.apk");
		assertArrayEquals("APK 2.0".getBytes(), Files.readAllBytes(apk.toPath()));
		assertArrayEquals("APK 2.0".getBytes(), AppUtil.inputStreamToByte(
				activity.getContentResolver().openInputStream(started[0].getData())));
	}

	@Test
	public void noNewerVersionGivesTheLatestVersionToast() {
		// no record for the app on the server, then the installed version
		start(false);
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				serve("1", "1.0");
			}
			ShadowToast.reset();
			activity.findViewById(R.id.btn_version).performClick();
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("已经是最新版本: 1.0", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSkippedVersionIsOfferedOnlyWhenAskedFor() throws Exception {
		serve("2.1", "2.1");
		start(true).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SharePreferenceUtil.isSkipVersion(activity, 2.1));

		// the next start offers nothing, the mine tab's check still offers 2.1
		TestServer.reset();
		serve("2.1", "2.1");
		start(false);
		assertEquals("当前版本1.0，检测到新版本2.1，是否下载更新？", shadowOf(check()).getMessage().toString());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
