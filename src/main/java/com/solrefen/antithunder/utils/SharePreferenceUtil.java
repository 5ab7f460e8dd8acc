/*
 * Reads and writes app state in the private SharedPreferences file "sp_main": the stored user
 * JSON, the push flag, the not-focused list, the first-run flag, the correct-exit flag and the
 * skipped version. The user name and alias are parsed from the stored JSON with Gson on every
 * call. saveUser also sends the user name to JPush as a tag, and the user bitmap lives in ACache,
 * keyed by that name. Every write uses commit().
 */
package com.solrefen.antithunder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.object.UserObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharePreferenceUtil {

	// save the user json after login, then set the JPush tag
	public static void saveUser(Context context, String userjson) {
		// The JSON must be stored before setJPushTag runs, because that method reads the user name
		// back from these preferences.
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userjson", userjson);
		editor.commit();
		setJPushTag(context);
	}

	public static void setJPushTag(Context context) {
		String tag = getUserName(context);
		Set<String> set = new HashSet<String>();
		set.add(tag);
		// The callback only logs the result code and alias.
		JPushInterface.setTags(context, set, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.d("mytag", "set JPush Tag Result: " + code + "  " + alias);
			}
		});
	}

	// return null ,if userjson is null
	public static String getUserName(Context context) {
		String userName = null;
		try {
			String json = getUserJson(context);
			Gson gson = new Gson();
			// Gson returns null for null JSON, so getUserName then throws; the catch leaves
			// userName null, and malformed JSON ends the same way.
			UserObject userObject = gson.fromJson(json, UserObject.class);
			userName = userObject.getUserName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	public static String getUserJson(Context context) {
		String s = null;
		try {
			SharedPreferences sp = context.getSharedPreferences("sp_main",
					Context.MODE_PRIVATE);
			s = sp.getString("userjson", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static Bitmap getUserBitmap(Context context) {
		Bitmap bm = null;
		try {
			ACache cache = ACache.get(context);
			// Looked up under the current user name; any exception, including one with no stored
			// user, is caught and yields null.
			bm = cache.getAsBitmap(getUserName(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static void saveUserBitmap(Context context, Bitmap bm,
			String userName) {
		ACache cache = ACache.get(context);
		// Stored under userName, which getUserBitmap later matches through getUserName.
		cache.put(userName, bm, 86400);
	}

	public static String getAliasName(Context context) {
		String aliasName = null;
		try {
			String json = getUserJson(context);
			Gson gson = new Gson();
			UserObject userObject = gson.fromJson(json, UserObject.class);
			aliasName = userObject.getAliasName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aliasName;
	}

	public static boolean isLogined(Context context) {
		String user = getUserName(context);
		// An empty user name counts as logged out, the same as no stored user.
		if (user == null || user.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		// Push stays off until setIsPush stores true.
		return sp.getBoolean("push", false);
	}

	public static void setIsPush(Context context, boolean isPush) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("push", isPush);
		editor.commit();
	}

	public static void setNotFoucs(Context context, List<String> focus) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		String json = gson.toJson(focus, type);
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("focus", json);
		editor.commit();
	}

	public static List<String> getNotFoucs(Context context) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		String json = sp.getString("focus", null);
		List<String> focus = null;
		try {
			// With no saved list, json is null and Gson returns null rather than an empty list;
			// only a parse exception yields the empty list.
			focus = gson.fromJson(json, type);
		} catch (Exception e) {
			focus = new ArrayList<String>();
		}
		return focus;
	}

	public static void loseVirgin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("virgin", false);
		editor.commit();
	}

	public static boolean isVirgin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		// Reads true until loseVirgin writes false; nothing in this class sets it back to true.
		return sp.getBoolean("virgin", true);
	}

	public static boolean isCorrectExit(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		// Reads true when the flag was never written.
		return sp.getBoolean("correct", true);
	}

	public static void setCorrectExit(Context context, boolean isCorrect) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("correct", isCorrect);
		editor.commit();
	}

	// the version the user chose to skip, stored as a float, so it is compared as one
	public static boolean isSkipVersion(Context context, double version) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		// With nothing stored this reads 0, so version 0 counts as skipped. Example: 1.1 as a
		// double casts to the same float that setSkipVersion stored for 1.1f, so the two compare
		// equal.
		return sp.getFloat("skipversion", 0) == (float) version;
	}

	public static void setSkipVersion(Context context, float version) {
		SharedPreferences sp = context.getSharedPreferences("sp_main",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("skipversion", version);
		editor.commit();
	}

}
