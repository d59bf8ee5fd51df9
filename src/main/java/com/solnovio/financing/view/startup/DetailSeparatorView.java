/*
 * A separator block inflated from a layout that places a content panel between a top and a bottom
 * divider. Callers can resize the panel and show or remove either divider.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solnovio.financing.R;

public class DetailSeparatorView extends FrameLayout {
    private View panelContent;
    private View topDivide;
    private View bottomDivide;

    public DetailSeparatorView(Context context) {
        super(context);
        init();
    }

    public DetailSeparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailSeparatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only the existing layout params are changed and no new layout is requested, so the height
     * applies on the next layout pass.
     */
    public void setHeight(int height){
        panelContent.getLayoutParams().height=height;
    }

    /**
     * Every constructor calls this. Inflating into this view attaches the children at once, so the
     * id lookups below find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_separator_view, this);
        panelContent = findViewById(R.id.panelContent);
        topDivide = findViewById(R.id.topDivide);
        bottomDivide = findViewById(R.id.bottomDivide);
    }

    /**
     * A true flag makes that divider VISIBLE. A false flag sets it GONE, so it takes up no space.
     */
    public void hideDivide(boolean topDivideFlag, boolean bottomDivideFlag) {
        if (topDivideFlag) {
            this.topDivide.setVisibility(View.VISIBLE);
        } else {
            this.topDivide.setVisibility(View.GONE);
        }

        if (bottomDivideFlag) {
            this.bottomDivide.setVisibility(View.VISIBLE);
        } else {
            this.bottomDivide.setVisibility(View.GONE);
        }
    }
}
