package com.solrefen.antithunder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrefen.antithunder.stubs.server.StubServer;
import com.solrefen.antithunder.ui.MainActivity;
import com.solrefen.antithunder.ui.fragment.Fragment2;
import com.solrefen.antithunder.ui.fragment.Fragment3;
import com.solrefen.antithunder.ui.fragment.Fragment4;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The server stand-in on a free port of this machine, one for the whole test run: the first use
 * starts it and points the app's host setting at it, before UrlLib is loaded. Each test clears the
 * data folder with reset() and writes the records it needs with write().
 */
public final class TestServer {

	public static final File DATA;

	static {
		try {
			// If this block runs again in the same JVM, the property set below makes it reuse the
			// first folder and server instead of starting another.
			String dir = System.getProperty("antithunder.test.data");
			if (dir == null) {
				File data = Files.createTempDirectory("antithunder-data").toFile();
				StubServer server = new StubServer(data);
				server.start(0);
				System.setProperty("antithunder.host", server.getBaseUrl());
				System.setProperty("antithunder.test.data", data.getPath());
				dir = data.getPath();
			}
			DATA = new File(dir);
		} catch (IOException e) {
			// A failure here fails class setup, so every test that uses TestServer fails.
			throw new IllegalStateException(e);
		}
	}

	private TestServer() {
	}

	/**
	 * Empties the data folder, and makes each test a new start of the app: no tab fragment of an
	 * earlier test's activity, and external storage where the run first saw it, as on a device (the
	 * app's Constans and the FileProvider read its place once).
	 */
	public static void reset() {
		try {
			// Each tab class keeps a static "instance". If the field is renamed, every reset
			// throws.
			for (Class<?> tab : new Class<?>[] { Fragment2.class, Fragment3.class, Fragment4.class }) {
				Field instance = tab.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// delete removes DATA itself as well, so it is created again.
		delete(DATA);
		DATA.mkdirs();
		File external = new File(Constans.SD_CARD_TEMP_PHOTO_PATH).getParentFile();
		external.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
	}

	/** Starts the main screen as the launcher does and clicks one of its tab buttons. */
	public static MainActivity openTab(int tabButton) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabButton).performClick();
		// Runs the tab switch now, so the tab's views exist when this returns.
		main.getFragmentManager().executePendingTransactions();
		return main;
	}

	public static void write(String name, String json) {
		try {
			StubServer.writeData(DATA, name, json);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, while the app's threads work; 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs main-looper work before each check, so results posted by the app's threads
			// reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes on waiting until the condition holds or
				// time runs out.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void delete(File file) {
		// Null for a plain file or a missing folder, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
