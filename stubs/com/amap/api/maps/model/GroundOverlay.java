/* Stand-in for the AMap 3D map SDK's GroundOverlay: an image laid on the map over a
 * LatLngBounds. AMap.addGroundOverlay makes it; remove() (or AMap.clear()) takes it off the map.
 * Nothing is drawn. */
package com.amap.api.maps.model;

import java.util.Collection;

public final class GroundOverlay {

    private Collection<GroundOverlay> owner;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float bearing;
    private final float transparency;
    private boolean visible;

    /**
     * Called by AMap.addGroundOverlay, which then keeps the overlay in {@code owner}
     * until remove(); the app does not call it.
     */
    public GroundOverlay(Collection<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.image = options.getImage();
        this.bounds = options.getBounds();
        this.bearing = options.getBearing();
        this.transparency = options.getTransparency();
        this.visible = options.isVisible();
    }

    /** Takes the overlay off its map; calling it again does nothing. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getBearing() {
        return bearing;
    }

    public float getTransparency() {
        return transparency;
    }
}
