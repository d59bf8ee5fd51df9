// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the source of "my location" fixes a map
// asks for when setMyLocationEnabled(true) is set.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
