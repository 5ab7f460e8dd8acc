/* Stand-in for the AMap 3D map SDK's Marker: a point on the map with an icon and an app object.
 * AMap.addMarker makes it and keeps it in the map's marker collection; remove() (or
 * AMap.clear()) takes it off the map. Nothing is drawn. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;

public final class Marker {

    private Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object object;
    private boolean visible;
    private float zIndex;
    private float anchorU;
    private float anchorV;

    /**
     * Called by AMap.addMarker, which then keeps the marker in {@code owner}
     * until remove(); the app does not call it.
     */
    public Marker(Collection<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    /** Takes the marker off its map; calling it again does nothing. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The marker's icon as a one-element list, or an empty list when it has none. */
    public ArrayList<BitmapDescriptor> getIcons() {
        ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
        if (icon != null) {
            icons.add(icon);
        }
        return icons;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
