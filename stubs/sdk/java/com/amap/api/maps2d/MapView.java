// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map view. It draws a plain ground with
// the markers' icons and the my-location dot around the camera target, pans when dragged and
// passes taps on markers to its AMap. No map tiles are drawn.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean panning;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * An empty body in this stub, so skipping the call changes nothing here; in the AMap SDK this
     * call creates the map and must come from the host's onCreate before the map is used.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Writes nothing to outState in this stub, so the camera is not restored when the view is
     * recreated; the AMap SDK saves the map's state into the bundle here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    private float screenX(LatLng p) {
        return getWidth() / 2f + (float) ((p.longitude - map.target.longitude) * map.metresPerDegreeLng() / map.scalePerPixel);
    }

    private float screenY(LatLng p) {
        return getHeight() / 2f - (float) ((p.latitude - map.target.latitude) * AMap.METRES_PER_DEGREE / map.scalePerPixel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDE9E0);
        if (map.myLocation != null) {
            paint.setColor(0xFF2D7FF9);
            LatLng me = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
            canvas.drawCircle(screenX(me), screenY(me), 12, paint);
        }
        paint.setColor(0xFFE53935);
        for (Marker marker : map.markers) {
            float x = screenX(marker.getPosition()), y = screenY(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            // A marker is anchored at the middle of its icon's bottom edge.
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y - 12, 12, paint);
            }
        }
    }

    private Marker markerAt(float x, float y) {
        // The last added marker is drawn on top, so it is hit first.
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            float w = icon != null ? icon.getWidth() : 24, h = icon != null ? icon.getHeight() : 24;
            float mx = screenX(marker.getPosition()), my = screenY(marker.getPosition());
            if (x >= mx - w / 2 && x <= mx + w / 2 && y >= my - h && y <= my) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(x - downX, y - downY) > touchSlop) {
                    panning = true;
                }
                if (panning) {
                    map.target = new LatLng(map.target.latitude + (y - lastY) * map.scalePerPixel / AMap.METRES_PER_DEGREE,
                            map.target.longitude - (x - lastX) * map.scalePerPixel / map.metresPerDegreeLng());
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!panning) {
                    Marker marker = markerAt(x, y);
                    if (marker != null) {
                        map.onMarkerTapped(marker);
                    }
                }
                break;
        }
        return true;
    }
}
