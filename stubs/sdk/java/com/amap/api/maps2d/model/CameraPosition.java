// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): where the camera looks.
package com.amap.api.maps2d.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
