/*
 * Stores the map of received push objects as Gson JSON in ACache under one fixed key and reads it
 * back. getMap returns an empty map when nothing is cached. Otherwise it drops the entry under key
 * "null", prunes relieved entries, and writes the pruned map back whenever any relieved entry was
 * present.
 */
package com.solrefen.antithunder.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.object.PushObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JPushUtil {
	private static String KEY = "jpush_cache";

	public static void saveMap(Context context, Map<String, PushObject> map) {
		String json = map2json(map);
		ACache cache = initCache(context);
		// The old value is removed before the new JSON is put, so the cache holds only the latest
		// map.
		cache.remove(KEY);
		cache.put(KEY, json, 60 * 60);
	}

	public static Map<String, PushObject> getMap(Context context) {
		ACache cache = initCache(context);
		String json = cache.getAsString(KEY);
		Map<String, PushObject> map;
		// With no cached JSON, a new empty LinkedHashMap is returned, and the cache is left
		// untouched.
		if (json == null) {
			map = new LinkedHashMap<String, PushObject>();
		} else {
			map = mapjson2map(json);
			map.remove("null");
			// Writes back whenever some entry is relieved, even when none was removed.
			if (relieve(map)) {
				saveMap(context, map);
			}
		}

		return map;
	}

	private static ACache initCache(Context context) {
		return ACache.get(context);
	}

	private static String map2json(Map<String, PushObject> map) {
		Gson gson = new Gson();
		return gson.toJson(map);
	}

	private static Map<String, PushObject> mapjson2map(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, PushObject>>() {}.getType();
		return gson.fromJson(json, type);
	}

	// removes expired relieved entries; returns true if any entry is relieved
	private static boolean relieve(Map<String, PushObject> map) {
		boolean isRelieve = false;
		List<String> toRelieve = new ArrayList<String>();
		for (Map.Entry<String, PushObject> entry : map.entrySet()) {
			PushObject pob = entry.getValue();
			if (pob.isRelieve()) {
				isRelieve = true;
				if (pob.getTypeLevel() == 1) {
					// kept only while its forecast date is today
					if (!DateUtils.isToday(pob.getFORECASTDATE().getTime())) {
						toRelieve.add(entry.getKey());
					}
				} else if (pob.getTypeLevel() == 2) {
					// Relieved typeLevel 2 entries are removed on every read.
					toRelieve.add(entry.getKey());
				}
			}
		}
		// Keys are gathered first and removed after the loop, because removing from the map while
		// iterating its entrySet would throw ConcurrentModificationException.
		for (String key : toRelieve) {
			map.remove(key);
		}
		return isRelieve;
	}
}
