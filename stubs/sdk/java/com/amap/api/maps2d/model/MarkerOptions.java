// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): what AMap.addMarker builds a marker from.
package com.amap.api.maps2d.model;

public final class MarkerOptions {
    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
