// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): a marker on the map, with a user
// object and an icon. Changing the icon redraws the map view.
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {
    private final LatLng position;
    private final View mapView;
    private Object object;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, View mapView) {
        this.position = options.getPosition();
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.invalidate();
    }
}
