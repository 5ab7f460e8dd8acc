package com.solrefen.antithunder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small disk cache in the app's cache folder. Each entry is one file: the time it expires
 * (milliseconds) and then its bytes; an entry past that time reads as null.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// An existing folder is fine, and the result is ignored.
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, String value, int saveTime) {
		put(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
	}

	public void put(String key, Bitmap value, int saveTime) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		put(key, out.toByteArray(), saveTime);
	}

	/**
	 * Keeps value for saveTime seconds.
	 */
	public void put(String key, byte[] value, int saveTime) {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
			// 1000L keeps the product a long. For example, 3,000,000 seconds times 1000 would
			// overflow an int.
			out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
			out.write(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getAsBinary(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// An expired entry is deleted on the read that finds it.
			if (in.readLong() < System.currentTimeMillis()) {
				in.close();
				file.delete();
				return null;
			}
			return AppUtil.inputStreamToByte(in);
		} catch (Exception e) {
			// A file too short for the 8-byte time, or unreadable, reads as null.
			return null;
		}
	}

	public String getAsString(String key) {
		byte[] data = getAsBinary(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = getAsBinary(key);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The entry's bytes, or null when there is none.
	 */
	public Object get(String key) {
		return getAsBinary(key);
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		// Keys with equal hash codes share one file, and the later put overwrites the earlier.
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
