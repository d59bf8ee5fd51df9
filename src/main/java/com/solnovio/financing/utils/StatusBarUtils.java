/*
 * Status bar helpers that tint the bar on Android 5.0 and later and read the system
 * status_bar_height dimension.
 */
package com.solnovio.financing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * 把状态栏设成指定颜色（Android 5.0起）
     */
    public static void compat(Activity activity, int color) {
        // With a null activity or below API 21 the call does nothing, since setStatusBarColor
        // exists only from API 21.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, so the height falls back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private StatusBarUtils() {
    }
}
