// Stand-in for the AMap location SDK (com.amap.api.location). There is no positioning service here:
// the device's position is a setting, the app's asset "location.json"
// ({"latitude":..,"longitude":..,"city":".."}). requestLocationData delivers one fix from it on the
// main thread; a missing or unreadable file gives a fix with a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class LocationManagerProxy {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(final String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(locate(provider));
                }
            }
        });
    }

    private AMapLocation locate(String provider) {
        try {
            InputStream in = context.getAssets().open("location.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            AMapLocation location = new AMapLocation(provider, json.optString("city", null),
                    new AMapLocException(0, "success"));
            location.setLatitude(json.getDouble("latitude"));
            location.setLongitude(json.getDouble("longitude"));
            location.setTime(System.currentTimeMillis());
            return location;
        } catch (Exception e) {
            return new AMapLocation(provider, null, new AMapLocException(1, String.valueOf(e)));
        }
    }

    /**
     * The stand-in has no GPS; fixes come from the setting either way.
     */
    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void destory() {
        destroy();
    }
}
