// Stand-in for the AMap location SDK's options (com.amap.api.location.AMapLocationClientOption).
package com.amap.api.location;

/**
 * Settings for {@link AMapLocationClient}. The stand-in only keeps them; the client answers once
 * per startLocation() whatever they say.
 */
public class AMapLocationClientOption {

	/** Location modes; only the one the app uses. */
	public enum AMapLocationMode {
		Battery_Saving
	}

	private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
	private boolean needAddress = true;
	private boolean onceLocation = false;
	private boolean wifiActiveScan = false;
	private long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		this.locationMode = mode;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	public boolean isWifiActiveScan() {
		return wifiActiveScan;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}
}
