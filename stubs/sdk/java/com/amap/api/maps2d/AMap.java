// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map behind a MapView. It keeps the
// markers, the camera (a target and a scale in metres per pixel) and the "my location" state, asks
// the LocationSource for fixes while my-location is on, and calls the app's listeners.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final double METRES_PER_DEGREE = 111320d;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    // The SDK's opening view: central Beijing at about zoom level 10.
    LatLng target = new LatLng(39.90923, 116.397428);
    float scalePerPixel = 120f;
    Location myLocation;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!myLocationEnabled || location == null) {
                return;
            }
            // The camera moves to the first fix, later fixes only move the dot.
            if (myLocation == null) {
                target = new LatLng(location.getLatitude(), location.getLongitude());
            }
            myLocation = location;
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
            invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(locationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
        invalidate();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    public void invalidate() {
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target);
    }

    public float getScalePerPixel() {
        return scalePerPixel;
    }

    /**
     * The stand-in jumps to the new camera at once and then reports it finished.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        if (update.target != null) {
            target = update.target;
        } else {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            int w = view.getWidth() - 2 * update.padding;
            int h = view.getHeight() - 2 * update.padding;
            double spanX = (b.northeast.longitude - b.southwest.longitude) * metresPerDegreeLng();
            double spanY = (b.northeast.latitude - b.southwest.latitude) * METRES_PER_DEGREE;
            // A single point (no span) or a view not laid out yet keeps the current scale.
            if (w > 0 && h > 0 && (spanX > 0 || spanY > 0)) {
                scalePerPixel = (float) Math.max(spanX / w, spanY / h);
            }
        }
        invalidate();
        if (callback != null) {
            callback.onFinish();
        }
    }

    double metresPerDegreeLng() {
        return METRES_PER_DEGREE * Math.cos(Math.toRadians(target.latitude));
    }

    /**
     * A tap on a marker: the app's listener may consume it, otherwise the camera centres on it.
     */
    void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            target = marker.getPosition();
            invalidate();
        }
    }

    void onDestroy() {
        setMyLocationEnabled(false);
    }
}
