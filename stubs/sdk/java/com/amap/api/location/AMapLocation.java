// Stand-in for the AMap location SDK (com.amap.api.location): a fix with its city and its outcome.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;
    private final AMapLocException exception;

    AMapLocation(String provider, String city, AMapLocException exception) {
        super(provider);
        this.city = city;
        this.exception = exception;
    }

    public String getCity() {
        return city;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
