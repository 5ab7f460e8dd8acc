/*
 * Reads one value from an assets file named name + ".properties", reloading it on every call;
 * returns null when the file can't be read or the key is absent.
 */
package com.tordevo.client.protobuffer;

import android.content.Context;

import java.util.Properties;

public class PropertiesUtil {
	String propertiesName;

	public PropertiesUtil(Context mContext, String name) {
		propertiesName = name + ".properties";
		context = mContext;
	}

	public String getPropertiesString(String key) {
		String mReturn = null;
		Properties properties = new Properties();
		try {
			properties.load(context.getAssets().open(propertiesName));
			mReturn = properties.getProperty(key);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mReturn;
	}

	Context context;
}
