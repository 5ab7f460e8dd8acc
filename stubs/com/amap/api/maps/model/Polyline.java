/* Stand-in for the AMap 3D map SDK's Polyline: a line through a list of points. AMap.addPolyline
 * makes it; remove() (or AMap.clear()) takes it off the map. Nothing is drawn. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private Collection<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean dottedLine;
    private final float zIndex;
    private boolean visible;

    /**
     * Called by AMap.addPolyline, which then keeps the line in {@code owner}
     * until remove(); the app does not call it.
     */
    public Polyline(Collection<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = options.getPoints();
        this.width = options.getWidth();
        this.color = options.getColor();
        this.dottedLine = options.isDottedLine();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    /** Takes the line off its map; calling it again does nothing. */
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

    /** A copy of the line's points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public float getZIndex() {
        return zIndex;
    }
}
