/*
 * Static helpers that share no state. postViaHttpConnection returns a response body or null and
 * never throws; inputStreamToByte does its reading and is public for other streams. The dp/sp
 * conversions round to the nearest pixel, the time helpers format in Locale.CHINA, and the bitmap
 * helpers return new bitmaps. The version lookups fall back to "" and 0.
 */
package com.solrefen.antithunder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide helpers: the one way to the server, screen units, times and bitmaps.
 */
public class AppUtil {

	/**
	 * GETs the url when body is null, else POSTs body as JSON. Returns the response body, or null
	 * on any failure.
	 */
	public static byte[] postViaHttpConnection(byte[] body, String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s per read; a timeout lands in the catch and returns null.
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(20 * 1000);
			if (body == null) {
				con.setRequestMethod("GET");
			} else {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				// Only a POST carries a body, sent as UTF-8 JSON.
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200, even 201 or 204, yields null, the same as a network
			// error.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			byte[] data = inputStreamToByte(in);
			in.close();
			return data;
		} catch (Exception e) {
			Log.w("mytag", "postViaHttpConnection " + url + ": " + e);
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, so
		// 5 px.
		return (int) (dp * scale + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Same rounding as dip2px, using the font-scaled density.
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * Rewrites a time from one pattern to another; null when it can't be parsed.
	 */
	public static String timeFormat(String fromPattern, String toPattern, String value) {
		try {
			// Locale.CHINA makes names such as weekdays come out in Chinese, which timeToWeek
			// relies on.
			SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
			return new SimpleDateFormat(toPattern, Locale.CHINA).format(from.parse(value));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The weekday's name of a time, such as 星期一.
	 */
	public static String timeToWeek(String pattern, String value) {
		// "EEEE" gives the full weekday name; a value that fails to parse gives null.
		return timeFormat(pattern, "EEEE", value);
	}

	/**
	 * Scales the bitmap so that its longer side is size pixels.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For 800x600 and size 400, scale is 0.5, giving 400x300. The Math.max(1, …) keeps a thin
		// side from rounding to 0, as with 1000x1 scaled to 100.
		float scale = (float) size / Math.max(w, h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The result is sized to the rotated bounds, so a 400x300 bitmap turned 90 degrees comes
		// back 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Lowers the JPEG quality until the bitmap takes at most maxKb kilobytes.
	 */
	public static Bitmap compressByQuality(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality falls in steps of 10 and stops at 10 even if still too large. The size check
		// uses integer kilobytes, so 50.9 KB passes a maxKb of 50.
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		// The bitmap is decoded from the JPEG bytes, so any transparency is lost.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Reads until end of stream but leaves closing the stream to the caller.
	 */
	public static byte[] inputStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed package lookup gives "" here and 0 for the version code.
		return info == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
