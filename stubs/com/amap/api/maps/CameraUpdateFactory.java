/* Stand-in for the AMap 3D map SDK's CameraUpdateFactory: makes the CameraUpdates that
 * AMap.moveCamera applies. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on the point at the given zoom (clamped to 3..20). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return CameraUpdate.latLngZoom(latLng, zoom);
    }

    /**
     * Centres the camera on the middle of the bounds, at the largest zoom (3..20) at which the
     * bounds with {@code padding} pixels on each side fit in the map view. A map view with no size
     * yet counts as 1024 x 1024 pixels. Applying it with null bounds throws NullPointerException.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdate.latLngBounds(bounds, padding);
    }
}
