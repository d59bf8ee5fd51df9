/*
 * A scrollable row of equal-width text tabs bound to a ViewPager. setViewPager registers the
 * indicator as the pager's page-change listener and builds one tab per adapter page. A tap calls
 * setCurrentItem, and a swipe reaches onPageSelected. Both go through selectTab, which marks the
 * tab, scrolls it toward the centre and redraws. onDraw then paints the underline under the tab at
 * selectedIndex, and every page event is forwarded to the listener given to
 * setOnPageChangeListener.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.vender.pageindicator.PageIndicator;

/**
 * Row of text tabs, one per page of the bound ViewPager, titled by the adapter's getPageTitle.
 * The selected tab is highlighted and underlined; tapping a tab switches the page.
 */
public class PageIndicatorInvestorTab extends HorizontalScrollView implements PageIndicator {

    /**
     * Used both for the selected tab's text and for the underline paint.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#ff8800");

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the highlighted tab, kept so onDraw knows where to put the underline.
     */
    private int selectedIndex;
    private final Paint indicatorPaint = new Paint();

    private final OnClickListener onClickTab = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentItem((Integer) v.getTag());
        }
    };

    public PageIndicatorInvestorTab(Context context) {
        super(context);
        init();
    }

    public PageIndicatorInvestorTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Without this, the view may skip onDraw as a ViewGroup, and the underline would not be
        // drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_SELECTED);
        tabLayout = new LinearLayout(getContext());
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing. A new pager first clears this listener from
        // the old one.
        if (viewPager == view) return;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = view;
        // The pager's setOnPageChangeListener keeps a single listener. Other code that wants these
        // page events should register through this class's setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // This reads viewPager, so it must run only after setViewPager. The tabs are rebuilt from
        // scratch each time.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{COLOR_SELECTED, Color.parseColor("#666666")});
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tab.setTextColor(textColors);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(ViewUtils.dp2px(15), ViewUtils.dp2px(12), ViewUtils.dp2px(15), ViewUtils.dp2px(12));
            tab.setTag(i);
            tab.setOnClickListener(onClickTab);
            // Width 0 with weight 1 gives every tab an equal share of the row, which fillViewport
            // stretches to at least the view's width.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The pager's page is clamped to the last tab. With 3 tabs and current item 5, tab 2 is
        // selected; with no tabs, index 0 is selected and onDraw finds no tab there.
        selectTab(Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0)));
    }

    @Override
    public void setCurrentItem(int item) {
        // If the page changes, the pager also calls onPageSelected, which selects the same tab
        // again.
        viewPager.setCurrentItem(item);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void selectTab(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == index);
            // For a 100 px tab at left 500 in a 360 px view, this scrolls to 500 - (360 - 100) / 2
            // = 370.
            if (i == index) {
                // Keeps the selected tab centred when the tabs are wider than the view.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, so no underline is drawn when there
        // are no tabs.
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab != null) {
            int h = ViewUtils.dp2px(2);
            // A 2 dp bar along the bottom edge spans the tab's left to right. The tab bounds are
            // in content coordinates, which match the scrolled canvas.
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
