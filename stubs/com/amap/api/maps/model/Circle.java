/* Stand-in for the AMap 3D map SDK's Circle: a circle of a radius in metres around a centre.
 * AMap.addCircle makes it; remove() (or AMap.clear()) takes it off the map. Nothing is drawn. */
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {

    private Collection<Circle> owner;
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    private boolean visible;

    /**
     * Called by AMap.addCircle, which then keeps the circle in {@code owner}
     * until remove(); the app does not call it.
     */
    public Circle(Collection<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    /** Takes the circle off its map; calling it again does nothing. */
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

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }
}
