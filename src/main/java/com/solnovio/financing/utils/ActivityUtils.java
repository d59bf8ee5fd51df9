/*
 * Finds the Activity that a Context chain wraps, or returns null when there is none.
 */
package com.solnovio.financing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /**
     * 从层层包装的Context中找出所在的Activity，没有时返回null
     */
    public static Activity scanForActivity(Context ctx) {
        // Each pass goes one layer down through getBaseContext. The loop ends at the first context
        // that isn't a ContextWrapper, and a null ctx also fails instanceof, so both give null.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    private ActivityUtils() {
    }
}
