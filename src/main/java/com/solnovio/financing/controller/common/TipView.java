package com.solnovio.financing.controller.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.ViewUtils;

/**
 * Transient tip (e.g. "约谈发送成功") shown in the middle of the screen. Only one tip exists at a
 * time; callers close it with setDismiss().
 */
public class TipView extends TextView {

    private static PopupWindow popWindow;

    public TipView(Context context) {
        super(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#cc000000"));
        bg.setCornerRadius(ViewUtils.dp2px(6));
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setGravity(Gravity.CENTER);
        setPadding(ViewUtils.dp2px(24), ViewUtils.dp2px(16), ViewUtils.dp2px(24), ViewUtils.dp2px(16));
    }

    /**
     * Shows text as the current tip, replacing a tip still on screen. The context must belong to
     * an Activity, whose window anchors the tip.
     */
    public static void showTextDetail(Context context, String text) {
        setDismiss();
        Activity activity = ActivityUtils.scanForActivity(context);
        TipView tipView = new TipView(activity);
        tipView.setText(text);
        popWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setTouchable(false);
        popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Closes the current tip. A tip whose window is already gone (its activity closed) is only
     * forgotten.
     */
    public static void setDismiss() {
        if (popWindow != null) {
            if (popWindow.isShowing() && popWindow.getContentView().getWindowToken() != null) {
                popWindow.dismiss();
            }
            popWindow = null;
        }
    }
}
