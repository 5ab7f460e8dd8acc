/*
 * Wraps an AMap location client, which the first startLoction call creates and configures and
 * later calls reuse.
 */
package com.solrefen.antithunder.ui.mannager;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;

public class LocationMannager {
	Context context;

	LatLng mLatLng;

	public LocationMannager(Context appcontext) {
		this.context = appcontext;
	}

	AMapLocationClient mLocationClient = null;

	/**
	 * The listener and context passed here are used only on the first call. Later calls restart
	 * the same client, and this method never uses the context given to the constructor.
	 */
	public void startLoction(AMapLocationListener onGetLocation, Context context) {
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);
			mLocationClient.setLocationListener(onGetLocation);
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			mLocationOption.setNeedAddress(false);
			mLocationOption.setOnceLocation(true);
			mLocationOption.setWifiActiveScan(true);
			mLocationOption.setInterval(2000);
			mLocationClient.setLocationOption(mLocationOption);
		}
		// This runs on every call, so calling again asks the existing client for a new location.
		mLocationClient.startLocation();
	}

}
