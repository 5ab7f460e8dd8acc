// Stand-in for the JPush SDK's entry point (cn.jpush.android.api.JPushInterface): no push
// service, only its state, kept in static fields.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps what the app told the push service: initialised, debug mode, the tag set, stopped or
 * not, and whether an activity is resumed. Setting tags always succeeds: the callback gets code 0,
 * a null alias and the tags, posted to the main looper. Nothing is ever pushed.
 * The state lives in static fields, so it outlasts one test; {@link #reset()} clears it.
 */
public class JPushInterface {

	private static volatile boolean initialized;
	private static volatile boolean debugMode;
	private static volatile boolean stopped;
	private static volatile boolean resumed;
	private static volatile Set<String> tags;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		// Only a flag here. The JPush SDK's init also starts its push service.
		initialized = true;
	}

	/** Replaces the tag set (a copy is kept) and answers the callback with success (0). */
	public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
		final Set<String> kept = newTags == null ? null : new LinkedHashSet<String>(newTags);
		tags = kept;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null,
							kept == null ? null : new LinkedHashSet<String>(kept));
				}
			});
		}
	}

	/** Called from an activity's onResume. */
	public static void onResume(Context context) {
		resumed = true;
	}

	/** Called from an activity's onPause. */
	public static void onPause(Context context) {
		resumed = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	// ---- Read-back for tests (the stand-in's own, not the SDK's) ----

	/** The tags last set (unmodifiable), or null if setTags was never called or given null. */
	public static Set<String> getTags() {
		return tags == null ? null : Collections.unmodifiableSet(tags);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/** True between onResume and onPause. */
	public static boolean isResumed() {
		return resumed;
	}

	/** Forgets everything: not initialised, no debug mode, no tags, not stopped, not resumed. */
	public static void reset() {
		initialized = false;
		debugMode = false;
		stopped = false;
		resumed = false;
		tags = null;
	}
}
