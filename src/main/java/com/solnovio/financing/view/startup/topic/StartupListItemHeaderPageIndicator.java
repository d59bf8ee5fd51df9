/*
 * Draws the page dots under a banner `ViewPager`. The owner registers this view as the pager's
 * page-change listener and calls `setPageCount`. `onPageSelected` moves the highlight, and both
 * calls redraw through `invalidate`. `onDraw` centres the row horizontally and vertically and
 * draws nothing for fewer than two pages.
 */
package com.solnovio.financing.view.startup.topic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.solnovio.financing.utils.ViewUtils;

/**
 * Row of dots under the banner pager, one per page, with the current page's dot highlighted.
 * Nothing is drawn for fewer than two pages.
 */
public class StartupListItemHeaderPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private int pageCount = 0;
    private int currentPage = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StartupListItemHeaderPageIndicator(Context context) {
        super(context);
    }

    public StartupListItemHeaderPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Keeps the highlighted page inside the new count. For example, with page 4 current and a
        // new count of 3, the highlight goes back to page 0.
        if (currentPage >= pageCount) {
            currentPage = 0;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content means one row of dots, not the whole space offered.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(ViewUtils.dp2px(16), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount < 2) return;
        // Sizes are converted from dp on every draw: a 3dp dot radius and 12dp between dot
        // centres.
        float radius = ViewUtils.dp2px(3);
        float step = ViewUtils.dp2px(12);
        // `x` is the first dot's centre, chosen so the whole row is centred. For example, with a
        // width of 300px, a step of 36px and 4 pages, x is (300 − 108) / 2 = 96, and the centres
        // fall at 96, 132, 168 and 204.
        float x = (getWidth() - step * (pageCount - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            // Orange marks the current page and grey marks the others; the colours are parsed
            // again on every draw.
            paint.setColor(Color.parseColor(i == currentPage ? "#ff8800" : "#cccccc"));
            canvas.drawCircle(x + step * i, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
