// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): makes marker icons.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

    /**
     * assetPath is relative to the app's assets folder, e.g. "image/mapmarker/icon_mark1_red_3.png".
     */
    public static BitmapDescriptor fromAsset(String assetPath) {
        return new BitmapDescriptor(assetPath);
    }
}
