/*
 * A ListView with a pull-down refresh header and a footer that loads more rows on its own. While
 * the first row is showing, each drag grows the header by the drag distance divided by 1.8. On
 * release past the header height, it enters refresh and calls onRefresh 500 ms later; otherwise a
 * Scroller animates the header back through computeScroll. When onScroll sees the last row, it
 * calls onLoadMore if loading is allowed. The host must call stopRefresh and stopLoadMore when its
 * work ends. currentState, set by setState, gates both the touch path and the scroll path.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtil;

public class RefreshLoadMoreListView extends ListView implements AbsListView.OnScrollListener
{

    /**
     * -1 means there is no previous point; onTouchEvent seeds it from the next event's raw y.
     */
    private float mLastY = -1; // save event y
    private Scroller mScroller; // used for scroll back
    private OnScrollListener mScrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private RefreshLoadMoreListener mListViewListener;

    // -- header view
    private XGifHeader mHeaderView;

    /**
     * Pixel height the header must exceed to arm a refresh, and the height it settles at while
     * refreshing.
     */
    private int mHeaderViewHeight; // header view's height

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false; // is refreashing.

    // -- footer view
    private XGifFooter mFooterView;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading;
    /**
     * Lets setAdapter add the footer at most once, however often it is called.
     */
    private boolean mIsFooterReady = false;

    private static final int PULL_LOAD_MORE_DELTA = 50;
    private static final float OFFSET_RADIO = 1.8f; // pull distance is divided by this ratio
    /**
     * In dp; initWithContext converts it to pixels for mHeaderViewHeight.
     */
    public static final int headerHeight = 55;

    public RefreshLoadMoreListView(Context context)
    {
        super(context);
        initWithContext(context);
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initWithContext(context);
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initWithContext(context);
    }

    private void initWithContext(Context context)
    {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // this list view needs the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);
        this.setHeaderDividersEnabled(false);
        this.setFooterDividersEnabled(false);

        // init header view
        mHeaderView = new XGifHeader(context);
        mHeaderView.setGifAnim(R.drawable.icon_loading_gif);
        addHeaderView(mHeaderView);
        mHeaderView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        // init footer view
        mFooterView = new XGifFooter(context);
        mFooterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        mFooterView.setGifAnim( R.drawable.icon_loading_gif);
        // init header height
        mHeaderViewHeight = (int) ViewUtil.dip2px(getContext(), headerHeight);
        // Set directly without touching the footer; while it stays STATE_LOADING, onScroll never
        // starts a load.
        currentState = STATE_LOADING;
    }

    /**
     * Returns to the first-load state: dragging can't open the header until stopRefresh clears
     * firstLoadData, and STATE_LOADING shows the loading footer and blocks auto-load. The header's
     * visible height and mEnablePullRefresh are left as they are.
     */
    public void reset()
    {
        mLastY = -1; // save event y

        mPullRefreshing = false;
        mEnablePullLoad = true;
        mPullLoading = false;

        firstLoadData = true;
        canLoadMore = true;
        currentState = 0;
        setState(STATE_LOADING);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // make sure the footer view is added only once.
        if (mIsFooterReady == false)
        {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     * 
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable)
    {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh)
        { // disable, hide the content
            mHeaderView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isRefreshing()
    {
        return mPullRefreshing;
    }

    public boolean isLoading()
    {
        return mPullLoading;
    }

    /**
     * While true, ACTION_MOVE never grows the header; only stopRefresh clears it, and reset sets
     * it again.
     */
    private boolean firstLoadData = true;
    /**
     * One of the conditions onScroll needs before calling startLoadMore; stopRefresh turns it back
     * on.
     */
    private boolean canLoadMore = true;

    /**
     * The two checks exclude each other, so exactly one footer state is applied whenever the
     * footer exists.
     */
    public void setCanLoadMore(boolean canloadmore)
    {
        this.canLoadMore = canloadmore;
        if (mFooterView != null && !canloadmore)
        {
        	setState(STATE_CANNOTLOAD);
        }

        if (mFooterView != null && canloadmore)
        {
        	setState(STATE_CANLOAD);
        }
    }

    /**
     * Same as setCanLoadMore(boolean), but only the cannot-load branch also replaces the footer
     * text.
     */
    public void setCanLoadMore(boolean canLoadMore, String footText)
    {
        this.canLoadMore = canLoadMore;
        if (mFooterView != null && !canLoadMore)
        {
        	setState(STATE_CANNOTLOAD);
            mFooterView.setFooterText(footText);
        }

        if (mFooterView != null && canLoadMore)
        {
        	setState(STATE_CANLOAD);
        }
    }

    public static final int STATE_NORMAL = 5; // 普通下拉
    public static final int STATE_REFRESH = 1; // 更新状态
    public static final int STATE_LOADING = 2; // 下拉加载时,放开加载的状态
    public static final int STATE_CANNOTLOAD = 3; // 不可以加载的状态
    public static final int STATE_FOOTHIDEN = 4;
    public static final int STATE_CANLOAD = 6; // 可以继续下拉

    /**
     * 0 matches no STATE_ constant; the touch and scroll code only compare this against
     * STATE_REFRESH and STATE_LOADING.
     */
    private int currentState = 0;

    /**
     * Updates the footer, plus the header for STATE_REFRESH, then records the state. A value with
     * no case changes no view but is still stored. STATE_REFRESH blocks both header dragging and
     * auto-load; STATE_LOADING blocks only auto-load.
     */
    public void setState(int state)
    {
        if (mFooterView == null && this.mHeaderView == null)
        {
            throw new NullPointerException("footerView or headerView can't be null");
        }

        switch (state)
        {
            case STATE_NORMAL:
                mFooterView.setState(XGifFooter.STATE_NORMAL);
                mFooterView.hide();
                break;

            case STATE_LOADING:
                mFooterView.setCanLoad();
                mFooterView.setState(XGifFooter.STATE_LOADING);
                mFooterView.show();
                break;

            case STATE_CANNOTLOAD:
                mFooterView.show();
                mFooterView.setCanNotLoad();
                break;

            case STATE_CANLOAD:
                mFooterView.setCanLoad();
                mFooterView.show();
                break;
            case STATE_REFRESH:
            	mFooterView.hide();
                mHeaderView.setState(XGifHeader.STATE_REFRESHING);
                mFooterView.hide();
                break;
            case STATE_FOOTHIDEN:
                mFooterView.hide();
                break;
        }
        currentState = state;
    }

    public View getRefreshHeader()
    {
        return mHeaderView;
    }

    /**
     * enable or disable pull up load more feature.
     * 
     * @param enable
     */
    public void setLoadMoreEnable(boolean enable)
    {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad)
        {
        	mFooterView.hide();
        }
        else
        {
            // Clears a pending load flag so onScroll can start the next load.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XGifFooter.STATE_NORMAL);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh()
    {
        if (mPullRefreshing == true)
        {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        setState(STATE_NORMAL);
        if (firstLoadData)
        {
            firstLoadData = false;
        }
        if (canLoadMore == false)
        {
            setCanLoadMore(true);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore()
    {
        if (mPullLoading == true)
        {
            mPullLoading = false;
            setState(STATE_NORMAL);
        }
    }

    private void invokeOnScrolling()
    {
        // Only listeners that implement OnXScrollListener are told about header animation; a plain
        // OnScrollListener is skipped.
        if (mScrollListener instanceof OnXScrollListener)
        {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    /**
     * Adds the truncated delta to the current visible height. Example with a 110 px threshold: at
     * 80 px, a 54 px drag gives 54/1.8+1 = 31, so 111 px, and the header goes READY.
     */
    private void updateHeaderHeight(float delta)
    {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        Log.i("visiableheight", mHeaderView.getVisiableHeight() + "");
        Log.i("updateHeaderHeight", mHeaderView.getVisiableHeight() + delta + " ");
        if (mEnablePullRefresh && !mPullRefreshing)
        { // 未处于刷新状态，更新头部状态
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight)
            {
                mHeaderView.setState(XGifHeader.STATE_READY);
            }
            else
            {
                mHeaderView.setState(XGifHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned at its first row while the header grows.
        setSelection(0); // scroll to top each time
    }

    /**
     * reset header view's height.
     */
    private void resetHeaderHeight()
    {
        // Three outcomes: nothing when the header is hidden or is refreshing at or below full
        // height; settle to full height when refreshing and taller; otherwise retract to 0.
        // Example: refreshing at 150 px with a 110 px threshold scrolls by -40 over 400 ms.
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight)
        {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight)
        {
            finalHeight = mHeaderViewHeight;
        }

        if (!mPullRefreshing)
        {
            mHeaderView.setState(XGifHeader.STATE_NORMAL);
        }

        // computeScroll only copies the Scroller position into the header when this is
        // SCROLLBACK_HEADER.
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    private void startLoadMore()
    {
        // Both flags are set before the callback, so repeated onScroll calls at the bottom can't
        // start a second load.
        mPullLoading = true;
        setState(STATE_LOADING);
        if (mListViewListener != null)
        {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mLastY == -1)
        {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down since the last event.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header moves only when the top row is visible, the header is already open or
                // the drag is downward, and the first load has finished. Example: an 18 px
                // downward drag adds 18/1.8+1 = 11 px.
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0) && !firstLoadData)
                {
                    if (currentState != STATE_REFRESH)
                    {
                        // the first item is showing, header has shown or pull down.
                        updateHeaderHeight(deltaY / OFFSET_RADIO + 1);
                        invokeOnScrolling();
                        // Consumes the move so ListView doesn't also scroll the rows.
                        return true;
                    }
                }
                break;
            // Any action other than DOWN and MOVE, such as UP or CANCEL, ends the gesture.
            default:
                mLastY = -1; // reset
                if (getFirstVisiblePosition() == 0)
                {
                    // invoke refresh
                    if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight && !mPullRefreshing
                            && !mPullLoading)
                    {
                        // Set at once, before the delayed callback, so further releases can't
                        // start a second refresh.
                        mPullRefreshing = true;
                        setState(STATE_REFRESH);
                        if (mListViewListener != null)
                        {
                            this.getHandler().postDelayed(new Runnable() {

                                public void run()
                                {
                                    mListViewListener.onRefresh();
                                }
                            }, 500);

                        }
                    }
                    // Runs after mPullRefreshing may have been set: an armed pull settles at full
                    // header height, and anything else retracts to 0.
                    resetHeaderHeight();
                }

                break;
        }
        return super.onTouchEvent(ev);
    }

    private int mScrollBack;
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    private final static int SCROLL_DURATION = 400; // scroll back duration

    /**
     * While the Scroller is running, each draw pass copies its current y into the header height
     * and requests another frame; this stops once computeScrollOffset returns false.
     */
    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            if (mScrollBack == SCROLLBACK_HEADER)
            {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    /**
     * Doesn't call super: the platform listener is this list, set in initWithContext, and it
     * forwards each callback to mScrollListener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l)
    {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (mScrollListener != null)
        {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // send to user's listener
        if (mScrollListener != null)
        {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        Log.e("onscroll", "first:" + firstVisibleItem + "   visible"
                + visibleItemCount + "  total:" + totalItemCount + "  "
                + getHeaderViewsCount() + "  " + getFooterViewsCount());
        Log.e("mPullLoading---", mPullLoading + "  " + canLoadMore + "  "
                + mEnablePullLoad);
        if (currentState != STATE_REFRESH)
        {

            // True when the last row, normally the footer, is visible.
            if (firstVisibleItem + visibleItemCount == totalItemCount)
            {
                // The totals include header and footer views, so there must be at least one data
                // row. Example: 1 header, 1 footer and a total of 2 means 0 data rows, so nothing
                // loads.
                if (totalItemCount - getHeaderViewsCount() - getFooterViewsCount() > 0
                        && currentState != STATE_REFRESH && currentState != STATE_LOADING
                        && !mPullLoading && canLoadMore && mEnablePullLoad)
                {
                    Log.e("startLoadMore", "startLoadMore");
                    startLoadMore();
                }
            }
        }
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when header/footer scroll back.
     */
    public interface OnXScrollListener extends OnScrollListener
    {
        public void onXScrolling(View view);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface RefreshLoadMoreListener
    {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * 设置刷新监听器
     * 
     * @param l
     */
    public void setRrefreshLoadMoreListViewListener(RefreshLoadMoreListener l)
    {
        mListViewListener = l;
    }

}
