/*
 * Shows a paged list of investors (User) loaded from the path given in the ARG_STRING_FILTER
 * argument. When the list is scrolled to its end and no request is pending, the next page loads
 * automatically. Each response adds to or replaces the investors list, updates the total count and
 * refreshes the adapter. The adapter's notifyDataSetChanged also switches the footer between a
 * loading state and a final "total investors" message. An optional OnDataLoadedListener is told
 * after every successful page. Filters containing "Hot" also get a header whose button opens login
 * or the preference screen.
 */
package com.solnovio.financing.fragment.investor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.me.prefer.MyPreferActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.view.common.ListViewFooter;
import com.solnovio.financing.view.investor.InvestorItemView;
import com.solnovio.financing.view.investor.StartupsListStateHeader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestorListFragment extends Fragment {

    private ListView lsInvestors;
    private StartupsListStateHeader stateHeader;
    private ListViewFooter footerLoadMore;

    private List<User> investors = new ArrayList<User>();
    private MAdapter mAdapter;
    /**
     * Set in onCreate, which runs before onCreateView, so the views built there can use it.
     */
    private Context mContext;
    private ViewGroup contentView;
    private int pageSize = 20;
    private int curPage = 0; // 当前页
    private int loadingPage = 0; // 加载中界面
    private int totalCount; // 总条数
    private OnDataLoadedListener onDataLoadedListener;
    private Handler mHandler;
    private Runnable runUpdateListIndicator;
    private TextView lbListIndicator;
    public static final String ARG_STRING_FILTER = "strFilter";
    private String strFilter;

    /**
     * allInvestors is the fragment's own accumulated list, not a copy. loadedInvestors is the page
     * just parsed and may be null.
     */
    public static interface OnDataLoadedListener {
        void onLoad(List<User> allInvestors, List<User> loadedInvestors);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-notifying on resume also re-evaluates the footer text through MAdapter's override.
        notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with ARG_STRING_FILTER set, because the value is used below
        // without a null check.
        strFilter = getArguments().getString(ARG_STRING_FILTER);
        ViewGroup viewParent = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.investor_list_fragment, null);
        lsInvestors = (ListView) viewParent.findViewById(R.id.lsInvestors);
        lbListIndicator = (TextView) viewParent.findViewById(R.id.lbListIndicator);
        footerLoadMore = new ListViewFooter(mContext);
        // The footer is wrapped in a FrameLayout and added as a list footer, so it scrolls after
        // the last row.
        FrameLayout footerParent = new FrameLayout(mContext);
        footerParent.addView(footerLoadMore);
        lsInvestors.addFooterView(footerParent);
        contentView = viewParent;
        // The match is case-sensitive. The header is built once and kept in the field, so
        // recreating the view reuses the same instance.
        if (strFilter.contains("Hot")) {
            if (stateHeader == null) {
                stateHeader = new StartupsListStateHeader(mContext);
                stateHeader.setBtnSetOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users who are not logged in are sent to login. Otherwise the preference
                        // screen opens.
                        if (!AccountService.getInstance().isAuthed()) {
                            LoginFragment.startLogin(mContext);
                        }
                        else {
                            Intent intent = new Intent(mContext, MyPreferActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            // Headers and the footer are added before init() sets the adapter, which ListView
            // requires on older Android versions.
            lsInvestors.addHeaderView(stateHeader);
        }
        init();
        return contentView;
    }

    private void init() {
        mAdapter = new MAdapter();
        lsInvestors.setAdapter(mAdapter);
        lsInvestors.setOnScrollListener(onScrollListener);
        lbListIndicator.setVisibility(View.GONE);
        mHandler = new Handler();
        loadInvestors(1);
    }

    // 滚动状态监听
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // On idle, the next page is requested only when the last visible row reaches the end
            // of the loaded items, no request is in flight (curPage == loadingPage), and no page
            // has loaded yet or fewer than totalCount items have been fetched; e.g. page 2 of 20
            // with count 45 still loads page 3.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 当不滚动时
                // 判断滚动到底部
                if (lsInvestors.getLastVisiblePosition() + 1 >= mAdapter.getCount() && curPage == loadingPage
                        && (curPage == 0 || pageSize * loadingPage < totalCount)) {
                    // 加载更多
                    loadInvestors(curPage + 1);
                }

                // Created lazily and reused, so removeCallbacks can cancel a hide that is still
                // pending.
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
                // Touching the list cancels any pending hide, so the indicator stays visible while
                // dragging.
                lbListIndicator.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (lbListIndicator.getVisibility() != View.GONE) {
                // The value is clamped to the adapter count so it never goes past the loaded
                // items. For example, first 18 and visible 6 with 20 items shows "20/total".
                int curPosition = firstVisibleItem + visibleItemCount;
                if (curPosition > mAdapter.getCount()) {
                    curPosition = mAdapter.getCount();
                }
                lbListIndicator.setText(curPosition + "/" + totalCount);
            }

        }
    };

    private void loadInvestors(int p) {
        Log.d("//", ">>>>>>>> loadInvestors");
        // Setting loadingPage ahead of curPage makes the scroll condition curPage == loadingPage
        // false, which blocks a second request until this one ends.
        loadingPage = p;
        UiSafeHttpJsonResponseHandler handler = new UiSafeHttpJsonResponseHandler(mContext) {

            @Override
            public boolean onSuccessJson(JsonElement res) {
                Log.d("//", ">>>>>>>> getProject response");
                // A JSON null response is replaced with count 0 and null data. A null on page 1
                // therefore clears the list and sets totalCount to 0.
                res = res.isJsonNull() ? GSONUtil.getGsonParser().parse("{\"count\":0,\"data\":null}") : res;
                JsonObject response = res.getAsJsonObject();
                curPage = loadingPage;// 加载成功才把加载界面设为当前界面
                // Page 1 replaces the list, and later pages are appended after the existing
                // entries.
                if (loadingPage == 1) {
                    investors.clear();
                }

                totalCount = response.get("count").getAsInt();
                if (pageSize * loadingPage >= totalCount) {
                }

                // The "data" array is parsed into User objects. A null or empty result leaves the
                // list as it was.
                List<User> data = GSONUtil.getGsonInstence().fromJson(response.get("data"),
                        new TypeToken<List<User>>() {
                        }.getType());

                PreferService.getInstance();
                if (data != null && data.size() > 0) {
                    investors.addAll(data);
                }

                // The adapter and footer are updated before the listener runs, so the listener
                // sees the list already on screen.
                notifyDataSetChanged();

                if (onDataLoadedListener != null) {
                    onDataLoadedListener.onLoad(investors, data);
                }

                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Rolling back makes curPage == loadingPage again, so the next idle at the bottom
                // retries the same page.
                loadingPage = curPage;
                return super.onFailure(statusCode, errorInfo);
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", p);
        NetworkManager.startQuery(new GetRequest(strFilter, params), handler);
    }

    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            // The footer shows the total once a page has loaded and the loaded pages cover the
            // count. With a count of 45, curPage 3 gives 60 >= 45 and shows the total. curPage 2
            // gives 40 < 45 and shows loading, as does curPage 0 before any response.
            if (curPage > 0 && pageSize * curPage >= totalCount) {
                footerLoadMore.showLoadedInfo("共" + totalCount + "个投资人");
            }
            else {
                footerLoadMore.showLoadingStatus();
            }

            super.notifyDataSetChanged();
        }

        /**
         * Reads the investors list on every call, so the adapter always reflects that list. Item
         * ids are just the positions.
         */
        @Override
        public int getCount() {
            return investors.size();
        }

        @Override
        public User getItem(int position) {
            return investors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvestorItemView holder;

            // A recycled view is reused only if it is already an InvestorItemView. Null list
            // entries are not bound.
            if (convertView == null || !(convertView instanceof InvestorItemView)) {
                holder = new InvestorItemView(mContext);
            }
            else {
                holder = (InvestorItemView) convertView;
            }

            User user = getItem(position);

            if (user != null) {
                holder.setInvestor(this, user);
            }

            return holder;
        }
    }

    /**
     * The listener is checked when each response arrives, so it can be set any time before the
     * first page returns.
     */
    public void setOnDataLoadedListener(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

}
