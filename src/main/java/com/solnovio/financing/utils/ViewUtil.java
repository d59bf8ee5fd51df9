/*
 * Context-based dp-to-pixel conversion and margin setting for views.
 */
package com.solnovio.financing.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 需要Context的尺寸换算与布局工具
 */
public class ViewUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 设置view在父布局中的外边距(px)
     */
    public static void setMargin(View view, int left, int top, int right, int bottom) {
        // The view must already have MarginLayoutParams, which comes from its parent, or the cast
        // fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        // Setting the params again makes the new margins take effect.
        view.setLayoutParams(lp);
    }

    private ViewUtil() {
    }
}
