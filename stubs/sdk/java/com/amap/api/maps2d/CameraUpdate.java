// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a camera move, either to a new target or
// to fit a bounds with a padding. Made by CameraUpdateFactory, applied by AMap.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
