// Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder.GeocodeSearch):
// reverse geocoding is handed on to Android's android.location.Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * getFromLocationAsyn asks Android's Geocoder (getFromLocation(lat, lon, 1)) on a worker thread
 * and calls the listener's onRegeocodeSearched on the main looper: with code {@link #CODE_OK}
 * (1000) and an address whose getFormatAddress() is the Address's line 0 (or, without one,
 * its other lines joined with ", "; empty when no Geocoder is present or it found no address, as
 * AMap answers for a point without an address), or with {@link #CODE_GEOCODER_FAILED} and a
 * result whose getRegeocodeAddress() is null.
 * The query's radius and coordinate type are not used.
 * Each query makes a new Geocoder, so under Robolectric a test gives the answers through its own
 * shadow of Geocoder.getFromLocation (ShadowGeocoder.setFromLocation is per instance); as the
 * answer comes from another thread, a test waits for it before idling the main looper.
 */
public class GeocodeSearch {

	/** Coordinate type of AMap (GCJ-02), as the app writes it: "autonavi". */
	public static final String AMAP = "autonavi";
	/** Coordinate type of GPS (WGS-84). */
	public static final String GPS = "gps";

	/** Stand-in's codes: success. */
	public static final int CODE_OK = 1000;
	/** Stand-in's codes: the Geocoder threw (I/O error, bad argument). */
	public static final int CODE_GEOCODER_FAILED = 1802;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread("GeocodeSearch") {
			@Override
			public void run() {
				RegeocodeAddress address = null;
				int code;
				try {
					address = lookUp(query.getPoint());
					code = CODE_OK;
				} catch (Exception e) {
					code = CODE_GEOCODER_FAILED;
				}
				final RegeocodeResult result = new RegeocodeResult(query, address);
				final int rCode = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGeocodeSearchListener l = listener;
						if (l != null) {
							l.onRegeocodeSearched(result, rCode);
						}
					}
				});
			}
		}.start();
	}

	private RegeocodeAddress lookUp(LatLonPoint point) throws Exception {
		RegeocodeAddress address = new RegeocodeAddress();
		address.setFormatAddress("");
		if (!Geocoder.isPresent()) {
			return address;
		}
		List<Address> found = new Geocoder(context)
				.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
		if (found == null || found.isEmpty()) {
			return address;
		}
		Address a = found.get(0);
		String text = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
		if (text == null || text.length() == 0) {
			// no first line: the other lines, joined
			StringBuilder joined = new StringBuilder();
			for (int i = 1; i <= a.getMaxAddressLineIndex(); i++) {
				String line = a.getAddressLine(i);
				if (line != null && line.length() > 0) {
					joined.append(joined.length() > 0 ? ", " : "").append(line);
				}
			}
			text = joined.toString();
		}
		address.setFormatAddress(text);
		return address;
	}
}
