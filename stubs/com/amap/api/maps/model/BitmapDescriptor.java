/* Stand-in for the AMap 3D map SDK's BitmapDescriptor: the image of a marker or ground overlay.
 * It holds either a Bitmap (fromBitmap) or an app drawable resource id (fromResource), which the
 * stand-in keeps as is since it has no Context to decode it with. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, or null for a descriptor made by fromResource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable id given to fromResource, or 0 for a descriptor made from a Bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Width of the held Bitmap in pixels, 0 when there is none. */
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Height of the held Bitmap in pixels, 0 when there is none. */
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
