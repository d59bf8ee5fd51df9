/*
 * Shows a pull-to-refresh, load-more list of Startup entries fetched page by page from the fixed
 * "/vcfirms" path. Refresh asks for page 1 and load-more asks for the page after the last one that
 * loaded. Each response replaces the list (page 1) or adds to it, updates the total count and
 * notifies an optional listener. loadingPage and curPage together track which page is in flight
 * and which page last loaded. A scroll indicator shows "position/total" while the list is being
 * touched and hides half a second after scrolling stops.
 */
package com.solnovio.financing.fragment.investor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqGetStartupsList;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.RefreshLoadMoreListView;
import com.solnovio.financing.view.investor.InvestorOrgsListItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvesrtOrgsListFragment extends Fragment {

    private ReqGetStartupsList reqGetStartupList;
    public static final String ARG_STRING_FILTER = "strFilter";
    public static final String ARG_IS_ENABLE_HIDDEN = "isEnableHidden";
    private String strFilter;
    private boolean isEnableHidden;
    private MAdapter mAdapter;
    private List<Startup> startups = new ArrayList<Startup>();

    private RefreshLoadMoreListView lsStartups;

    private ViewGroup contentView;

    /**
     * pageSize is not sent with the request. It is only used to decide whether more pages remain,
     * by comparing pageSize * page with the server's count.
     */
    private int pageSize = 20;
    private int curPage = 0; // 当前页
    /**
     * loadingPage is set when a request starts. curPage copies it only on success, and a failure
     * rolls loadingPage back to curPage.
     */
    private int loadingPage = 0; // 加载中界面
    private int totalCount; // 总条数
    private TextView lbListIndicator;
    private Handler mHandler;
    /**
     * Created lazily and then reused, so removeCallbacks can cancel a hide that is still pending.
     */
    private Runnable runUpdateListIndicator;

    private LoadDataListener loadDataListener;

    /**
     * Called once per successful page with that page's parsed list, which may be null or empty,
     * after it has been added to the fragment's own list.
     */
    public static interface LoadDataListener {
        void loadNewData(int curPage, List<Startup> newStartups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        // The path is fixed here, so any strFilter argument passed to the fragment has no effect
        // on the request.
        strFilter = "/vcfirms";
        contentView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.startup_list_fragment2, null);
        lsStartups = (RefreshLoadMoreListView) contentView.findViewById(R.id.lsStartups);
        lbListIndicator = (TextView) contentView.findViewById(R.id.lbListIndicator);
        // init() needs lsStartups and lbListIndicator, so it must run after they are looked up.
        init();
        return contentView;
    }

    private void init() {
        mAdapter = new MAdapter();
        lsStartups.setAdapter(mAdapter);
        lsStartups.setOnScrollListener(onScrollListener);
        lbListIndicator.setVisibility(View.GONE);
        mHandler = new Handler();
        // The first page is requested as soon as the list is set up, without waiting for a refresh
        // gesture.
        loadStartups(1);
        lsStartups.setRrefreshLoadMoreListViewListener(new RefreshLoadMoreListView.RefreshLoadMoreListener() {

            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, and a successful response clears the existing
                // entries before adding the new ones.
                loadStartups(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after curPage; on success curPage is set from loadingPage.
                loadStartups(curPage + 1);

            }
        });
    }

    // 滚动状态监听
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 当不滚动时
                if (runUpdateListIndicator == null) {
                    runUpdateListIndicator = new Runnable() {

                        @Override
                        public void run() {
                            lbListIndicator.setVisibility(View.GONE);
                        }
                    };
                }
                // Removing before posting keeps at most one pending hide, so repeated idle events
                // only push the deadline back.
                mHandler.removeCallbacks(runUpdateListIndicator);
                mHandler.postDelayed(runUpdateListIndicator, 500);

            }
            else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // 开始滚动
                mHandler.removeCallbacks(runUpdateListIndicator);
                // Touching the list cancels any pending hide, so the indicator stays visible for
                // the whole drag.
                lbListIndicator.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (lbListIndicator.getVisibility() != View.GONE) {
                // The value is clamped to the adapter count so it never goes past the loaded
                // items. For example, first 15 and visible 8 with 20 items shows "20/total".
                int curPosition = firstVisibleItem + visibleItemCount;
                if (curPosition > mAdapter.getCount()) {
                    curPosition = mAdapter.getCount();
                }
                lbListIndicator.setText(curPosition + "/" + totalCount);
            }

        }
    };

    private void loadStartups(int p) {
        // Recorded before the request so the callbacks can tell a refresh (page 1) from a
        // load-more.
        loadingPage = p;

        UiSafeHttpJsonResponseHandler handler = new UiSafeHttpJsonResponseHandler(getActivity()) {

            @Override
            public boolean onSuccessJson(JsonElement res) {
                JsonObject response = res.getAsJsonObject();
                curPage = loadingPage;// 加载成功才把加载界面设为当前界面
                // Page 1 discards the old entries and ends the refresh spinner. Any other page
                // ends the load-more spinner instead.
                if (loadingPage == 1) {
                    startups.clear();
                    lsStartups.stopRefresh();
                }
                else {
                    lsStartups.stopLoadMore();
                }

                // The count is re-read from every response. With 20 per page and a count of 45,
                // page 3 gives 60 >= 45, so load-more is turned off.
                totalCount = response.get("count").getAsInt();
                if (pageSize * loadingPage >= totalCount) {
                    lsStartups.setCanLoadMore(false);
                }

                List<Startup> data = GSONUtil.getGsonInstence().fromJson(response.get("data"),
                        new TypeToken<List<Startup>>() {
                        }.getType());
                // A null or empty "data" leaves the list unchanged, but the listener below is
                // still called with that value.
                if (data != null && data.size() > 0) {
                    startups.addAll(data);
                }

                if (loadDataListener != null) {
                    loadDataListener.loadNewData(loadingPage, data);
                }
                notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                if (loadingPage == 1) {
                    lsStartups.stopRefresh();
                }
                else {
                    lsStartups.stopLoadMore();
                }
                // Restoring loadingPage means the next load-more asks for the same page again.
                loadingPage = curPage;
                return super.onFailure(statusCode, errorInfo);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the page number goes in the query parameters.
        params.put("page", p);

        NetworkManager.startQuery(new GetRequest(strFilter, params), handler);
    }

    private void notifyDataSetChanged() {
        // mAdapter only exists after init(), so updates that arrive earlier are ignored.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadDataListener(LoadDataListener l) {
        loadDataListener = l;
    }

    /**
     * Reads the startups list on every call, so changes to that list show up after
     * notifyDataSetChanged. Item ids are just the positions.
     */
    private class MAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvestorOrgsListItemView startupListItemView;
            // A recycled view is reused only if it is already an InvestorOrgsListItemView.
            // Otherwise a new one is built.
            if (convertView == null || !(convertView instanceof InvestorOrgsListItemView)) {
                startupListItemView = new InvestorOrgsListItemView(getActivity());
                convertView = startupListItemView;
            }
            else {
                startupListItemView = (InvestorOrgsListItemView) convertView;
            }
            Startup information = getItem(position);
            startupListItemView.setStartup(information);

            return convertView;

        }
    }

}
