package com.solnovio.financing.controller.incubator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.utils.ViewUtils;

/**
 * Long text that is cut to a few lines with a "展开"/"收起" toggle below it. The toggle only shows
 * when the text needs more lines than the collapsed height.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 5;

    private TextView tvText;
    private TextView btnToggle;
    private boolean collapsed = true;
    private boolean relayout;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        tvText = new TextView(getContext());
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvText.setTextColor(Color.parseColor("#666666"));
        tvText.setLineSpacing(ViewUtils.dp2px(4), 1.0f);
        addView(tvText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        btnToggle = new TextView(getContext());
        btnToggle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnToggle.setTextColor(Color.parseColor("#ff8800"));
        btnToggle.setGravity(Gravity.CENTER);
        btnToggle.setPadding(0, ViewUtils.dp2px(8), 0, ViewUtils.dp2px(4));
        btnToggle.setVisibility(GONE);
        btnToggle.setOnClickListener(this);
        addView(btnToggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows text with the collapse state stored for position in collapsedStatus (collapsed when
     * none is stored). Toggling writes the new state back into collapsedStatus.
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        collapsed = collapsedStatus.get(position, true);
        btnToggle.setText(collapsed ? "展开" : "收起");
        relayout = true;
        tvText.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        btnToggle.setText(collapsed ? "展开" : "收起");
        if (collapsedStatus != null) {
            collapsedStatus.put(position, collapsed);
        }
        tvText.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the full text first to learn whether it fits in the collapsed height.
        btnToggle.setVisibility(GONE);
        tvText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tvText.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            tvText.setMaxLines(MAX_COLLAPSED_LINES);
        }
        btnToggle.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
