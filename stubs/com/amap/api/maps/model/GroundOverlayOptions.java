/* Stand-in for the AMap 3D map SDK's GroundOverlayOptions: an image laid on the map over a
 * LatLngBounds. Defaults: no image or bounds, anchor (0.5, 0.5), bearing 0, transparency 0
 * (opaque), visible. */
package com.amap.api.maps.model;

public final class GroundOverlayOptions {

    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float bearing = 0f;
    private float transparency = 0f;
    /**
     * Unlike the AMap SDK's GroundOverlayOptions, this stub has no visible(boolean) setter, so
     * isVisible() always returns true.
     */
    private boolean visible = true;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    /** 0 is opaque, 1 fully transparent. */
    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getBearing() {
        return bearing;
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean isVisible() {
        return visible;
    }
}
