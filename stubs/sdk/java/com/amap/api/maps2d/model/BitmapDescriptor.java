// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): a marker image from the app's
// assets, decoded on first use through the map view's context.
package com.amap.api.maps2d.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapDescriptor {
    private final String assetPath;
    private Bitmap bitmap;
    private boolean loaded;

    BitmapDescriptor(String assetPath) {
        this.assetPath = assetPath;
    }

    /**
     * Null when the asset is missing or cannot be decoded.
     */
    public Bitmap getBitmap(Context context) {
        if (!loaded) {
            loaded = true;
            try {
                InputStream in = context.getAssets().open(assetPath);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                android.util.Log.w("AMap", "cannot load marker icon " + assetPath, e);
            }
        }
        return bitmap;
    }
}
