package com.solnovio.financing.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.utils.ViewUtils;

/**
 * Placeholder for an empty list: a message in the middle of the view, or near its top after
 * setTop(true).
 */
public class EmptyView extends FrameLayout {

    private TextView lbInfo;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        lbInfo = new TextView(getContext());
        lbInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        lbInfo.setTextColor(Color.parseColor("#999999"));
        lbInfo.setGravity(Gravity.CENTER);
        addView(lbInfo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setInfo(String info) {
        lbInfo.setText(info);
    }

    /**
     * true puts the message near the top of the view (for lists under a header), false centres it.
     */
    public void setTop(boolean top) {
        LayoutParams lps = (LayoutParams) lbInfo.getLayoutParams();
        lps.gravity = top ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        lps.topMargin = top ? ViewUtils.dp2px(100) : 0;
        lbInfo.setLayoutParams(lps);
    }
}
