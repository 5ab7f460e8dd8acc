/* Stand-in for the AMap 3D map SDK's CameraUpdate: a camera move made by CameraUpdateFactory and
 * applied by AMap.moveCamera. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Zoom range of the stand-in map; every update's zoom is clamped to it. */
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    /** Viewport assumed for newLatLngBounds while the map view has no size yet. */
    static final int DEFAULT_VIEW_SIZE_PX = 1024;

    /** Width in pixels of the whole world at zoom 0. */
    private static final double WORLD_PX_AT_ZOOM_0 = 256.0;

    private final boolean fitBounds;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    private CameraUpdate(boolean fitBounds, LatLng target, float zoom, LatLngBounds bounds,
            int padding) {
        this.fitBounds = fitBounds;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    static CameraUpdate latLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(false, target, zoom, null, 0);
    }

    static CameraUpdate latLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(true, null, 0f, bounds, padding);
    }

    /**
     * The camera after this update, from the current one and the map's size in pixels; tilt and
     * bearing are kept.
     */
    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        if (!fitBounds) {
            if (target == null) {
                throw new NullPointerException("camera target is null");
            }
            return new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing);
        }
        if (bounds == null) {
            throw new NullPointerException("camera bounds are null");
        }
        return new CameraPosition(centreOf(bounds), zoomToFit(viewWidth, viewHeight),
                current.tilt, current.bearing);
    }

    private static LatLng centreOf(LatLngBounds b) {
        double lat = (b.southwest.latitude + b.northeast.latitude) / 2;
        double west = b.southwest.longitude;
        double east = b.northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double lng = (west + east) / 2;
        if (lng > 180) {
            lng -= 360;
        }
        return new LatLng(lat, lng);
    }

    /** The largest zoom at which the bounds, plus padding on every side, fit in the view. */
    private float zoomToFit(int viewWidth, int viewHeight) {
        int w = viewWidth > 0 ? viewWidth : DEFAULT_VIEW_SIZE_PX;
        int h = viewHeight > 0 ? viewHeight : DEFAULT_VIEW_SIZE_PX;
        // Padding that would leave no room is ignored.
        if (w - 2 * padding > 0 && h - 2 * padding > 0) {
            w -= 2 * padding;
            h -= 2 * padding;
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double lngFraction = lngSpan / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2(w / (WORLD_PX_AT_ZOOM_0 * lngFraction));
        double zoomY = log2(h / (WORLD_PX_AT_ZOOM_0 * latFraction));
        // A zero span gives an infinite zoom, which the clamp turns into the maximum.
        return clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static float clampZoom(float z) {
        if (Float.isNaN(z)) {
            return MIN_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
