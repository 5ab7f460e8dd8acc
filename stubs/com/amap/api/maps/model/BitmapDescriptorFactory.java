/* Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory: makes BitmapDescriptors from a
 * drawable resource id or from a Bitmap. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Keeps the resource id only; see BitmapDescriptor.getResourceId(). */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    /**
     * Keeps a copy of the bitmap, because callers may recycle theirs as soon as the descriptor is
     * made. Returns null for a null or already recycled bitmap.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap copy = bitmap.copy(config, false);
        return new BitmapDescriptor(copy != null ? copy : bitmap, 0);
    }
}
