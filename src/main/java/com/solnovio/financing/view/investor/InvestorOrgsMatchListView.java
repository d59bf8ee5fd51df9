/*
 * Shows recommended investor organizations as a paged list, with three panels (matching, result
 * and empty) of which showContentByStat keeps exactly one visible. init builds the list with a
 * load-more footer, shows the matching panel and requests the first page at once. curPage is the
 * last page whose response was applied and loadingPage the page being requested; while they are
 * equal no request is in flight. The scroll listener requests the next page when the list is
 * scrolled to its end and stops. The response handler fills startups and totalCount, and the
 * adapter's notifyDataSetChanged sets the footer to "all loaded" or "loading".
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqGetRecommendInvestorOrgs;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.ListViewFooter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class InvestorOrgsMatchListView extends FrameLayout {
    private ViewGroup contentView;
    private ListView lsInvestorOrgs;
    private ListViewFooter footerLoadMore;
    private MAdapter mAdapter;

    private ReqGetRecommendInvestorOrgs recommendInvestorOrgs;

    private View panelMatchResult;
    private View panelMatchEmpty;
    private View panelMatching;
    public Button btnShowAllInvestor;
    private GifView gifviewMatching;

    private View.OnClickListener onClickBtnShowAllInvestor;

    public InvestorOrgsMatchListView(Context context) {
        super(context);
        init();
    }

    public InvestorOrgsMatchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorOrgsMatchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnClickBtnShowAllInvestor(View.OnClickListener onClickBtnShowAllInvestor) {
        this.onClickBtnShowAllInvestor = onClickBtnShowAllInvestor;
    }

    public List<Startup> startups = new ArrayList<>();
    private int pageSize = 20;
    private int curPage = 1; // 当前分页进度
    private int loadingPage = 1; // 正在加载的分页数
    private int totalCount;

    private TextView lbListIndicator; // 列表数量指示
    private Handler mHandler;
    private Runnable runUpdateListIndicator;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 滚动停止, 加载更多
                int lastVisicleIdx = lsInvestorOrgs.getLastVisiblePosition() + 1;
                // Loads only at the end of the list, with no request pending and more records on
                // the server, e.g. with totalCount 45 page 2 loads since 20*1 < 45, and after page
                // 3 nothing more since 60 >= 45.
                if (lastVisicleIdx >= mAdapter.getCount()
                        && curPage == loadingPage && pageSize * loadingPage < totalCount) {
                    // The page must be set first, because loadInvestorOrgs copies
                    // recommendInvestorOrgs.page into loadingPage.
                    recommendInvestorOrgs.page = curPage + 1;
                    loadInvestorOrgs();
                }

                // The runnable is made once and reused, so removeCallbacks can cancel the same
                // instance that was posted.
                if (runUpdateListIndicator == null) {
                    runUpdateListIndicator = new Runnable() {
                        @Override
                        public void run() {
                            lbListIndicator.setVisibility(View.GONE);
                        }
                    };
                }
                // Each stop restarts the timer, so the indicator hides 500 ms after the last stop.
                mHandler.removeCallbacks(runUpdateListIndicator);
                mHandler.postDelayed(runUpdateListIndicator, 500);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // Cancels a pending hide so the indicator stays shown while the user drags.
                mHandler.removeCallbacks(runUpdateListIndicator);
                lbListIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (lbListIndicator.getVisibility() != View.GONE) {
                int curPosition = firstVisibleItem + visibleItemCount;
                // The visible count can include the footer row, so the sum can pass the item count
                // by one, e.g. 20 items, first 15, 6 visible gives 21, which is clamped to 20.
                if (curPosition > mAdapter.getCount()) {
                    curPosition = mAdapter.getCount();
                }
                // The larger of totalCount and the loaded size is used, so the denominator is
                // never below the number of rows already loaded.
                lbListIndicator.setText(curPosition
                        + "/"
                        + Math.max(totalCount, startups.size()));
            }
        }
    };

    /**
     * Handler of the latest request, kept so that the next request cancels it first.
     */
    UiSafeHttpResponseHandler reqHandler;

    private void init() {
        // Inflating with this as root attaches the layout, so contentView is this frame itself.
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.investor_orgs_match_list, this);

        panelMatchResult = findViewById(R.id.panelMatchResult);
        panelMatchEmpty = findViewById(R.id.panelMatchEmpty);
        panelMatching = findViewById(R.id.panelMatching);
        btnShowAllInvestor = (Button) findViewById(R.id.btnShowAllInvestor);
        gifviewMatching = (GifView) findViewById(R.id.gifviewMatching);
        gifviewMatching.setGifImage(R.drawable.icon_loading_gif);

        btnShowAllInvestor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBtnShowAllInvestor != null) {
                    onClickBtnShowAllInvestor.onClick(btnShowAllInvestor);
                }
            }
        });

        lsInvestorOrgs = (ListView) contentView.findViewById(R.id.lsInvestorOrgs);
        lbListIndicator = (TextView) contentView.findViewById(R.id.lbListIndicator);
        footerLoadMore = new ListViewFooter(getContext());
        FrameLayout footerParent = new FrameLayout(getContext());
        footerParent.addView(footerLoadMore);
        // As a list footer, the loading or "all loaded" status scrolls in after the last item.
        lsInvestorOrgs.addFooterView(footerParent);

        mAdapter = new MAdapter();
        lsInvestorOrgs.setAdapter(mAdapter);
        lsInvestorOrgs.setOnScrollListener(onScrollListener);
        lbListIndicator.setVisibility(View.GONE);

        mHandler = new Handler();

        recommendInvestorOrgs = new ReqGetRecommendInvestorOrgs();

        // The matching panel stays until the first response or failure picks the result or empty
        // panel.
        showContentByStat(panelMatching);
        loadInvestorOrgs();
    }

    private void showContentByStat(View willShowView) {
        panelMatchResult.setVisibility(willShowView == panelMatchResult ? View.VISIBLE : View.GONE);
        panelMatchEmpty.setVisibility(willShowView == panelMatchEmpty ? View.VISIBLE : View.GONE);
        panelMatching.setVisibility(willShowView == panelMatching ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a request only when none is pending, for the page already set in
     * recommendInvestorOrgs.page; a call while a request runs does nothing.
     */
    public void loadInvestorOrgs() {
        if (curPage == loadingPage) {
            loadingPage = recommendInvestorOrgs.page;
            if (reqHandler != null) {
                reqHandler.cancelTask();
            }
            // Responses are cached under the request's own cache key.
            CacheJsonResponseHandler handler = new CacheJsonResponseHandler(getContext(), recommendInvestorOrgs.getCacheKey()) {
                @Override
                public boolean onSuccessJson(JsonElement res, boolean fromCache) {
                    // Marks the request done, which reopens the guard in loadInvestorOrgs and in
                    // the scroll check.
                    curPage = loadingPage;
                    JsonObject response = res.getAsJsonObject();
                    // Page 1 replaces the list rather than adding to it, so a repeated first-page
                    // response does not duplicate rows.
                    if (loadingPage == 1) {
                        startups.clear();
                    }
                    totalCount = response.get("count").getAsInt();

                    List<Startup> data = GSONUtil.getGsonInstence().fromJson(response.get("data"), new TypeToken<List<Startup>>() {
                    }.getType());
                    if (data != null && data.size() > 0) {
                        startups.addAll(data);
                    }
                    // With no rows at all after the merge, the empty panel is shown in place of
                    // the list.
                    if (startups.size() > 0) {
                        showContentByStat(panelMatchResult);
                    } else {
                        showContentByStat(panelMatchEmpty);
                    }
                    notifyDataSetChanged();
                    return false;
                }

                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    // Rolls loadingPage back so the guard reopens and the same page can be
                    // requested again on the next stop at the end.
                    loadingPage = curPage;
                    boolean ret = super.onFailure(statusCode, errorInfo);
                    // A failed later page keeps the rows already shown; only a list that is still
                    // empty switches to the empty panel.
                    if (startups.isEmpty()) {
                        showContentByStat(panelMatchEmpty);
                    }
                    return ret;
                }
            };
            // Only the first page is read from or written to the cache.
            handler.enableCache = recommendInvestorOrgs.page == 1;
            reqHandler = handler;
            NetworkManager.startQuery(recommendInvestorOrgs, handler);
        }
    }

    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            // Every page is loaded once pageSize*curPage reaches totalCount, e.g. 20*3 = 60 >= 45,
            // and the footer then shows how many organizations were loaded.
            if (curPage > 0 && pageSize * curPage >= totalCount) {
                footerLoadMore.showLoadedInfo("共" + startups.size() + "个机构");
            } else {
                // When pages hold 4 rows or fewer, the list may not fill the screen or scroll, so
                // this calls loadInvestorOrgs at once instead of waiting for a scroll stop.
                if (curPage > 0 && pageSize <= 4) { // 分页过小时自动加载下一页
                    loadInvestorOrgs();
                }
                footerLoadMore.showLoadingStatus();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return startups.size();
        }

        @Override
        public Startup getItem(int position) {
            return startups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids change when rows before it change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvestorOrgsListItemView holder;
            if (convertView != null && convertView instanceof InvestorItemView) {
                holder = (InvestorOrgsListItemView) convertView;
            } else {
                holder = new InvestorOrgsListItemView(getContext());
            }
            Startup startup = getItem(position);
            if (startup != null) {
                holder.setStartup(startup);
            }
            return holder;
        }
    }

}
