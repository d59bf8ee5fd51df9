/*
 * Vertical frame with a title slot above a content slot that fills the remaining height. Every
 * constructor builds both slots through init, and setTitleView and setContentView each swap the
 * single child of their slot.
 */
package com.solnovio.financing.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnovio.financing.utils.Log;

public class ContainerWithTitle extends LinearLayout {
    public static final String TAG = "ContainerWithView";

    private FrameLayout mTitleContainer;
    private FrameLayout mContentContainer;
    private TitleDefault mDefaultTitle;

    public ContainerWithTitle(Context context) {
        super(context);
        init();
    }

    public ContainerWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerWithTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds an inner vertical LinearLayout that fills this view and holds two FrameLayouts, title
     * first and content second; the setters rely on those fields.
     */
    private void init() {
        Context context = getContext();
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitleContainer = new FrameLayout(context);
        contentView.addView(mTitleContainer);
        // addView without params gives the child default LinearLayout params, which are then
        // edited in place so the title spans the width and takes only its content's height.
        contentView.getChildAt(0).getLayoutParams().width = LayoutParams.MATCH_PARENT;
        contentView.getChildAt(0).getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        mContentContainer = new FrameLayout(context);
        contentView.addView(mContentContainer);
        // Weight 1 gives the content slot all height left after the title; the cast holds because
        // the inner LinearLayout created these params.
        contentView.getChildAt(1).getLayoutParams().width = LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) contentView.getChildAt(1).getLayoutParams()).weight = 1;

        addView(contentView);

    }

    /**
     * Removing first keeps at most one title view in the slot.
     */
    public void setTitleView(View titleView) {
        if (mTitleContainer != null) {
            mTitleContainer.removeAllViews();
            mTitleContainer.addView(titleView);
        } else {
            Log.e(TAG,
                    "the title container view is null,be sure has init the fragment before invoke the setTitleView method");
        }
    }

    public void setContentView(View contentView) {
        if (mContentContainer != null) {
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView);
        } else {
            Log.e(TAG,
                    "the content container view is null,be sure has init the fragment before invoke the setContentView method");
        }
    }

}
