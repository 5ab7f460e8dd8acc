/* Stand-in for the AMap 3D map SDK's AMap: the map controller of a MapView. It draws nothing;
 * it keeps what the app puts on the map and calls the app's listeners. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, polylines, circles and ground overlays the app adds (until clear() or their
 * own remove()) and the camera position, and calls the app's listeners:
 * <ul>
 * <li>camera change: onCameraChange then onCameraChangeFinish, synchronously, after each
 * moveCamera;</li>
 * <li>map loaded: once, posted after the MapView's first layout (or posted at once when the
 * listener is set after that);</li>
 * <li>marker click and map click: when a touch is delivered with performMarkerClick /
 * performMapClick, the stand-in's way for a test to tap the map, since nothing is rendered.</li>
 * </ul>
 * Markers are read back with getMapScreenMarkers(); the other overlays through the objects the
 * add methods return. All calls are expected on the main thread.
 */
public final class AMap {

    public interface OnMarkerClickListener {
        /** Return true when the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /** Camera before the app moves it: over Beijing at zoom 10, no tilt or bearing. */
    private static final CameraPosition DEFAULT_CAMERA =
            new CameraPosition(new LatLng(39.9042, 116.4074), 10f, 0f, 0f);

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();

    private CameraPosition cameraPosition = DEFAULT_CAMERA;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapLoadedListener onMapLoadedListener;

    private boolean loadPosted = false;
    private boolean loaded = false;
    private boolean destroyed = false;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(groundOverlays, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polyline, circle and ground overlay; the camera is kept. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<Polyline>(polylines)) {
            polyline.remove();
        }
        for (Circle circle : new ArrayList<Circle>(circles)) {
            circle.remove();
        }
        for (GroundOverlay overlay : new ArrayList<GroundOverlay>(groundOverlays)) {
            overlay.remove();
        }
    }

    /**
     * The markers on the map, in the order they were added: every marker added and not yet
     * removed, hidden ones included (see Marker.isVisible()). The list is a copy.
     */
    public List<Marker> getMapScreenMarkers() {
        // The SDK returns only the markers inside the current screen; this stub ignores the camera
        // and returns them all.
        return new ArrayList<Marker>(markers);
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Applies the update at once, then calls the camera-change listener's onCameraChange and
     * onCameraChangeFinish with the new position.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, mapView.getWidth(), mapView.getHeight());
        CameraPosition position = cameraPosition;
        OnCameraChangeListener listener = onCameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(position);
            listener.onCameraChangeFinish(position);
        }
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * The listener is called once the MapView has been laid out; when that has already happened,
     * the call is posted to the view at once.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
        if (loaded && listener != null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && onMapLoadedListener == listener) {
                        listener.onMapLoaded();
                    }
                }
            });
        }
    }

    // ---- touches delivered by a test ----

    /**
     * The stand-in's way for a test to tap a marker, as a touch on its icon would: calls the
     * marker-click listener and returns its result. A marker that is not on this map or is hidden
     * cannot be touched: nothing is called and false is returned, as it is when no listener is set.
     */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || !markers.contains(marker) || !marker.isVisible()) {
            return false;
        }
        OnMarkerClickListener listener = onMarkerClickListener;
        return listener != null && listener.onMarkerClick(marker);
    }

    /**
     * The stand-in's way for a test to tap the map away from any marker at {@code latLng}: calls
     * the map-click listener, if one is set.
     */
    public void performMapClick(LatLng latLng) {
        OnMapClickListener listener = onMapClickListener;
        if (listener != null) {
            listener.onMapClick(latLng);
        }
    }

    // ---- called by MapView ----

    /** First layout of the MapView: the map counts as loaded and the listener is posted. */
    void onViewLaidOut() {
        if (loaded || loadPosted || destroyed) {
            return;
        }
        loadPosted = true;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                OnMapLoadedListener listener = onMapLoadedListener;
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
    }

    void onViewDestroyed() {
        destroyed = true;
    }
}
