// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient): answers
// from Android's LocationManager instead of AMap's location service.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Each startLocation() gives the listener one answer, posted to the main looper: the most recent
 * of LocationManager's last known positions for the gps, network and passive providers (under
 * Robolectric, set with ShadowLocationManager.setLastKnownLocation), or, when there is none, an
 * {@link AMapLocation} with error code {@link AMapLocation#ERROR_CODE_NO_LOCATION}. There are no
 * repeated updates, whatever the option's interval or once-location flag.
 */
public class AMapLocationClient {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/** Looks up the last known position now and posts the answer to the main looper. */
	public void startLocation() {
		started = true;
		final AMapLocation answer = lookUp();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onLocationChanged(answer);
				}
			}
		});
	}

	/** Drops an answer not yet delivered. */
	public void stopLocation() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	public boolean isStarted() {
		return started;
	}

	private AMapLocation lookUp() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String problem = "no last known location (gps, network, passive)";
		if (lm == null) {
			problem = "no LocationManager";
		} else {
			for (String provider : PROVIDERS) {
				try {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
					problem = "location permission missing: " + e.getMessage();
				} catch (RuntimeException e) {
					// unknown provider on this device: try the next one
				}
			}
		}
		if (best != null) {
			return new AMapLocation(best);
		}
		AMapLocation failed = new AMapLocation("lbs");
		failed.setErrorCode(AMapLocation.ERROR_CODE_NO_LOCATION);
		failed.setErrorInfo(problem);
		return failed;
	}
}
