package com.solrefen.antithunder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solrefen.antithunder.stubs.server.StubServer;
import com.solrefen.antithunder.ui.HelpActivity;
import com.solrefen.antithunder.ui.MainActivity;
import com.solrefen.antithunder.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The start command (README): runs the app from its launcher under Robolectric, the app's host,
 * against the server stand-in with a copy of the sample data in stubs/data, follows it through the
 * help to the main screen and its four tabs, and saves a PNG of each screen under target/screens/.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		File data = new File("target/start-data");
		// The server writes reports and photos into its data folder. Working on a copy keeps
		// stubs/data as it is.
		copy(new File("stubs/data").toPath(), data.toPath());
		StubServer server = new StubServer(data);
		// Port 0 lets the system pick a free port, and getBaseUrl reports it.
		server.start(0);
		// Set before any activity is built, so the app reads this host.
		System.setProperty("antithunder.host", server.getBaseUrl());
		SCREENS.mkdirs();

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		save(start, "1-start");
		// Runs the splash delay, so StartActivity starts the help screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent help = shadowOf(start).getNextStartedActivity();
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		save(helpActivity, "2-help");
		helpActivity.finish();
		// Acts as if help returned OK, after which StartActivity starts the main screen.
		shadowOf(start).receiveResult(help, Activity.RESULT_OK, null);

		Intent main = shadowOf(start).getNextStartedActivity();
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The four tab screens are saved as 3-tab1 to 6-tab4.
		int[] tabs = { R.id.btn_bottom_1, R.id.btn_bottom_2, R.id.btn_bottom_3, R.id.btn_bottom_4 };
		for (int i = 0; i < tabs.length; i++) {
			mainActivity.findViewById(tabs[i]).performClick();
			settle();
			save(mainActivity, (3 + i) + "-tab" + (i + 1));
		}
		server.stop();
		System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
	}

	/** Lets the app's threads fetch from the server and the main looper show what they brought. */
	static void settle() throws InterruptedException {
		// 30 rounds of 100 ms give about 3 s for fetches to come back and be shown.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	static void save(Activity activity, String name) throws Exception {
		settle();
		View decor = activity.getWindow().getDecorView();
		// At least 1 x 1, since createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Files.walk lists a folder before its contents, so the folder exists before its
				// files are copied. For example, stubs/data/files/a.png goes to
				// target/start-data/files/a.png.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// Overwrites files left by an earlier run.
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
