/*
 * Hosts three tabs over one retained layout: a recommended-match panel, a paged list of all
 * incubators, and a paged list of the user's application records. onCreateView inflates the layout
 * once, wires the tab clicks, restores saved filters into the request and opens the recommend tab.
 * Each tab method sets which panel and which title controls are visible, and starts the first load
 * when its list is empty. Each list pages with a pair of counters (current page and loading page)
 * shared by its load method, its scroll listener and its footer, so one page request runs at a
 * time and a failure rolls the counter back. Match state and city live in UserConfigUtil flags,
 * which onResume checks again.
 */
package com.solnovio.financing.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.incubator.IncubatorDetailActivity;
import com.solnovio.financing.controller.incubator.IncubatorMapActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.model.IncubatorApplyRecord;
import com.solnovio.financing.model.MyStartupInfo;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqGetIncubators;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.CacheService;
import com.solnovio.financing.service.FilterService;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.ListViewFooter;
import com.solnovio.financing.view.extra.slidingabovemenu.BaseSlideMenu;
import com.solnovio.financing.view.extra.slidingabovemenu.SlidingAboveMenu;
import com.solnovio.financing.view.incubator.IncubatorAppliedLoginView;
import com.solnovio.financing.view.incubator.IncubatorMatchView;
import com.solnovio.financing.view.incubator.IncubatorRecommendView;
import com.solnovio.financing.view.incubator.SelectCityActivity;
import com.solnovio.financing.view.startup.IncubatorFilterView;
import com.solnovio.financing.view.startup.IncubatorListItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabIncubatorFragmentNew extends Fragment {
    private FrameLayout parentView;
    /**
     * Rows of the all-incubators tab; page 1 replaces the contents and later pages append to them.
     */
    private List<Startup> allIncubators = new ArrayList<Startup>();
    private View btnTitleTabRecommend;
    private View btnTitleTabAll;
    private ListViewFooter footerLoadMore;
    private ListViewFooter appliedFooterLoadMore;
    private MAdapter mAdapter;
    private AppliedAdapter appliedAdapter;
    /**
     * Page size shared by both lists, used to decide when the last page is reached: pageSize *
     * page >= total count.
     */
    private int pageSize = 20;
    /**
     * curPage is the last page that arrived and loadingPage the page last requested; loadingPage >
     * curPage means a request is in flight, and 0/0 means nothing is loaded yet.
     */
    private int curPage = 0;
    private int loadingPage = 0;
    private int totalCount = 0;
    /**
     * Same current/loading scheme as curPage and loadingPage, applied to the application-records
     * list.
     */
    private int curAppliedPage = 0;
    private int loadingAppliedPage = 0;
    private int appliedTotalCount = 0;
    /**
     * mHandler drives the delayed reloads and the indicator hiding for the all list, and
     * mAppliedHandler does the same for the records list.
     */
    private Handler mHandler, mAppliedHandler;
    private View btnFilter;
    private IncubatorFilterView filterView;
    private ListView listView;
    private ListView appliedListView;
    private SlidingAboveMenu.OnMenuListener onMenuListener;
    private EmptyView emptyView;
    private TextView lbListIndicator;
    private TextView lbAppliedListIndicator;
    private FrameLayout list_layout;
    private FrameLayout applied_list_layout;
    private FrameLayout panelMyMatchIncubators;

    private IncubatorRecommendView incubatorRecommendView;
    private IncubatorMatchView matchView;
    private IncubatorAppliedLoginView incubatorAppliedLoginView;

    /**
     * Cache key under which the chosen filter groups are stored as JSON, written by
     * setSelectedFilters and read back in onCreateView.
     */
    private static final String LAST_SELECTED_FILTERS = "incubator_last_selected_filters";
    private List<FilterService.FilterGroup> selectedFilters;
    private View btnTitleTabRecord;

    /**
     * Request object for the all list; its page field picks the next page and its filters come
     * from the restored or submitted filter groups.
     */
    ReqGetIncubators reqGetIncubators;
    /**
     * Handler of the current records request, kept so that a new page request can cancel it first.
     */
    CacheJsonResponseHandler loadHandler;
    /**
     * Handler of the current all-list request, kept so that the next loadIncubator call can cancel
     * it.
     */
    UiSafeHttpResponseHandler reqHandler;
    private View btn_back;

    /**
     * City used for matching; it comes from the "matchCity" config or from the draft application,
     * and is written back to that config.
     */
    String strCity;
    private View panelTitleCity;
    private TextView lbCity;

    /**
     * Set from the "isMatchIncubator" config each time the match panel is built; onResume compares
     * against it to rebuild once matching has happened elsewhere.
     */
    private boolean hasMatched = false;

    /**
     * Persists the groups as JSON in CacheService so the next onCreateView can restore them; it
     * needs mContext, so it must run after onCreate.
     */
    public void setSelectedFilters(List<FilterService.FilterGroup> selectedFilters) {
        this.selectedFilters = selectedFilters;
        CacheService.getInstance().putCache(mContext, LAST_SELECTED_FILTERS, GSONUtil.getGsonInstence().toJson(selectedFilters));
    }

    private IncubatorFilterView.OnSubmitListener onListenerFilterSubmit = null;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for views, caches and requests; it is null until onCreate runs.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the match panel when the config says matching is done but this fragment has not
        // shown it yet, or whenever the "reMatch" flag is set.
        if (!hasMatched && UserConfigUtil.getBooleanConfig("isMatchIncubator", false)) {
            showMyMatchIncubators();
        } else if (UserConfigUtil.getBooleanConfig("reMatch", false)) {
            showMyMatchIncubators();
        }
    }

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; an Android view can have only one
        // parent, so it is detached from its old parent before it is returned again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.tab_incubator_fragment_new, null);

            btnTitleTabRecommend = contentView.findViewById(R.id.btnTitleTabRecommend);
            btnTitleTabAll = contentView.findViewById(R.id.btnTitleTabAll);
            btnTitleTabRecord = contentView.findViewById(R.id.btnTitleTabRecord);
            btnFilter = contentView.findViewById(R.id.btnFilter);
            panelTitleCity = contentView.findViewById(R.id.panelTitleCity);
            lbCity = (TextView) contentView.findViewById(R.id.lbCity);

            listView = (ListView) contentView.findViewById(R.id.lsInvestors);
            appliedListView = (ListView) contentView.findViewById(R.id.lsAppliedIncubators);

            lbListIndicator = (TextView) contentView.findViewById(R.id.lbListIndicator);
            lbAppliedListIndicator = (TextView) contentView.findViewById(R.id.lbAppliedListIndicator);
            list_layout = (FrameLayout) contentView.findViewById(R.id.list_layout);
            applied_list_layout = (FrameLayout) contentView.findViewById(R.id.applied_list_layout);
            panelMyMatchIncubators = (FrameLayout) contentView.findViewById(R.id.panelMyMatchIncubators);

            emptyView = (EmptyView) contentView.findViewById(R.id.emptyView);
            emptyView.setInfo("暂无申请记录");
            emptyView.setVisibility(View.GONE);

            // Recommend is the starting tab; initList selects the all tab as well, and the
            // showMyMatchIncubators call at the end clears that again.
            btnTitleTabRecommend.setSelected(true);
            btnTitleTabRecommend.setOnClickListener(onClickTabRecommend);
            btnTitleTabAll.setOnClickListener(onClickTabAll);
            btnTitleTabRecord.setOnClickListener(onClickTabRecord);
            btnFilter.setOnClickListener(onClickBtnFilter);
            panelTitleCity.setOnClickListener(onClickPanelTitleCity);

            ViewUtils.onTouchStyleHelper(btnFilter);
            ViewUtils.onTouchStyleHelper(panelTitleCity);

            mHandler = new Handler();
            mAppliedHandler = new Handler();
            reqGetIncubators = new ReqGetIncubators();

            initList();
            initAppliedList();

            // Restores the filters last saved by setSelectedFilters into the request; malformed
            // JSON is only logged, which leaves both selectedFilters and the request filters
            // unset.
            String strLastSearchInvestorReq = CacheService.getInstance().getCache(mContext, LAST_SELECTED_FILTERS);
            if (strLastSearchInvestorReq != null) {
                try {
                    selectedFilters = GSONUtil.getGsonInstence().fromJson(strLastSearchInvestorReq, new TypeToken<List<FilterService.FilterGroup>>() {
                    }.getType());
                    reqGetIncubators.setFilters(selectedFilters);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            btn_back = contentView.findViewById(R.id.btn_back);
            ViewUtils.onTouchStyleHelper(btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            // Must run after initList and initAppliedList, because it sets the tab selection and
            // the panel visibility that those calls changed.
            showMyMatchIncubators();
        }
        return contentView;
    }

    View.OnClickListener onClickTabRecommend = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showMyMatchIncubators();
        }
    };

    View.OnClickListener onClickTabAll = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAllIncubators();
        }
    };

    /**
     * The records tab shows the list only for an authenticated account; otherwise it puts a login
     * prompt in the same panel.
     */
    View.OnClickListener onClickTabRecord = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AccountService.getInstance().isAuthed()) {
                showAppliedIncubators();
            } else {
                showAppliedNoLogin();
            }
        }
    };

    private void showAllIncubators() {
        btnTitleTabAll.setSelected(true);
        btnTitleTabRecommend.setSelected(false);
        btnTitleTabRecord.setSelected(false);
        list_layout.setVisibility(View.VISIBLE);
        panelMyMatchIncubators.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.GONE);
        btnFilter.setVisibility(View.VISIBLE);

        // Loads only on first show: a list that already has rows, or that has a request in flight,
        // is left as it is.
        if (allIncubators.size() == 0 && !isLoadingData()) {
            reloadIncubators();
        }

        panelTitleCity.setVisibility(View.GONE);
    }

    /**
     * Shows the match panel and resolves the city first: no saved city plus a finished match
     * fetches the draft application for it, no saved city and no match shows the match form, and a
     * saved city is displayed at once.
     */
    private void showMyMatchIncubators() {
        btnTitleTabAll.setSelected(false);
        btnTitleTabRecommend.setSelected(true);
        btnTitleTabRecord.setSelected(false);
        list_layout.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.GONE);
        panelMyMatchIncubators.setVisibility(View.VISIBLE);

        strCity = UserConfigUtil.getStringConfig("matchCity", "");
        if (strCity == null || strCity.equals("")) {
            if (UserConfigUtil.getBooleanConfig("isMatchIncubator", false)) {
                loadDraftResidence();
            } else {
                panelTitleCity.setVisibility(View.GONE);
                initMyMatchIncubatorsView();
            }
        } else {
            panelTitleCity.setVisibility(View.GONE);

            // Longer city names get smaller text: a name of three or more characters uses 13sp,
            // and one or two characters use 15sp.
            if (strCity.toCharArray().length > 2) {
                lbCity.setTextSize(13f);
            } else {
                lbCity.setTextSize(15f);
            }
            lbCity.setText(strCity);
            initMyMatchIncubatorsView();
        }
    }


    /**
     * Fetches the draft application; its callback sets strCity to the residence, or to a fixed
     * default city when the body or the residence is empty, saves it as "matchCity" and then
     * builds the match panel. The value returned is whatever strCity holds when startQuery
     * returns.
     */
    private String loadDraftResidence() {
        BaseRequest request = new GetRequest("/camps/applications/draft", null);
        CacheJsonResponseHandler reqHandler = new CacheJsonResponseHandler(getActivity(), request.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                JsonObject res = response.getAsJsonObject();
                if (res == null || res.equals("")) {
                    strCity = "北京";
                } else {
                    MyStartupInfo myStartupInfo = GSONUtil.getGsonInstence().fromJson(response, MyStartupInfo.class);
                    // String.valueOf turns a null residence into text, so the explicit null check
                    // is what catches a missing value.
                    if (myStartupInfo.residence == null || String.valueOf(myStartupInfo.residence).equals("")) {
                        strCity = "北京";
                    } else {
                        strCity = String.valueOf(myStartupInfo.residence);
                    }
                }
                panelTitleCity.setVisibility(View.GONE);

                if (strCity.toCharArray().length > 2) {
                    lbCity.setTextSize(13f);
                } else {
                    lbCity.setTextSize(15f);
                }
                lbCity.setText(strCity);
                UserConfigUtil.setConfig("matchCity", strCity, true);
                initMyMatchIncubatorsView();
                return false;
            }
        };
        NetworkManager.startQuery(request, reqHandler);
        return strCity;

    }

    private void showAppliedIncubators() {
        btnTitleTabRecord.setSelected(true);
        btnTitleTabRecommend.setSelected(false);
        btnTitleTabAll.setSelected(false);
        list_layout.setVisibility(View.GONE);
        panelMyMatchIncubators.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.VISIBLE);
        btnFilter.setVisibility(View.INVISIBLE);
        // Drops any login prompt left by showAppliedNoLogin, so that it cannot cover the records
        // list after login.
        if (incubatorAppliedLoginView != null) {
            applied_list_layout.removeView(incubatorAppliedLoginView);
            incubatorAppliedLoginView = null;
        }

        if (appliedIncubators.size() == 0 && !isLoadingAppliedData()) {
            reloadAppliedIncubators();
        }
        panelTitleCity.setVisibility(View.GONE);
    }

    private void showAppliedNoLogin() {
        btnTitleTabRecord.setSelected(true);
        btnTitleTabRecommend.setSelected(false);
        btnTitleTabAll.setSelected(false);
        list_layout.setVisibility(View.GONE);
        panelMyMatchIncubators.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.VISIBLE);
        btnFilter.setVisibility(View.INVISIBLE);
        panelTitleCity.setVisibility(View.GONE);

        // A new login view replaces any earlier one in the applied panel, on every call.
        if (incubatorAppliedLoginView != null) {
            applied_list_layout.removeView(incubatorAppliedLoginView);
        }
        incubatorAppliedLoginView = new IncubatorAppliedLoginView(mContext);
        applied_list_layout.addView(incubatorAppliedLoginView);
    }

    /**
     * Builds the match panel from the "isMatchIncubator" config: when matched it shows the
     * recommendation view, creating it once or again whenever "reMatch" is set; when not matched
     * it shows the match form, created once.
     */
    private void initMyMatchIncubatorsView() {
        hasMatched = UserConfigUtil.getBooleanConfig("isMatchIncubator", false);
        if (hasMatched) {
            // Writes the match flag and the city back to config with the same values just read or
            // resolved, so the city found in loadDraftResidence is kept for later calls.
            UserConfigUtil.setConfig("isMatchIncubator", true, true);
            UserConfigUtil.setConfig("matchCity", strCity, true);

            // For an existing recommendation view the map button follows the data it already
            // holds; for a new one the OnDataLoadedListener sets it once page 1 arrives.
            if (incubatorRecommendView != null && incubatorRecommendView.startups != null && incubatorRecommendView.startups.size() != 0) {
                btnFilter.setVisibility(View.VISIBLE);
            } else {
                btnFilter.setVisibility(View.INVISIBLE);
            }

            if (incubatorRecommendView == null) {
                // Clears the panel first, because it may still hold the match form or an earlier
                // recommendation view.
                panelMyMatchIncubators.removeAllViews();
                incubatorRecommendView = new IncubatorRecommendView(mContext);
                panelMyMatchIncubators.addView(incubatorRecommendView);
                // The layout params exist only after addView, so the size is set after the view is
                // attached.
                incubatorRecommendView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                incubatorRecommendView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (incubatorRecommendView.btnShowAllIncubators != null) {
                    incubatorRecommendView.btnShowAllIncubators.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAllIncubators();
                        }
                    });
                }
                incubatorRecommendView.setOnDataLoadedListener(new IncubatorRecommendView.OnDataLoadedListener() {
                    @Override
                    public void onLoaded(List<Startup> matchedIncubators) {
                        if (matchedIncubators == null || matchedIncubators.size() == 0) {
                            btnFilter.setVisibility(View.INVISIBLE);
                        } else {
                            btnFilter.setVisibility(View.VISIBLE);
                        }
                    }
                });
                incubatorRecommendView.loadMyMatchIncubator(1);
            } else if (UserConfigUtil.getBooleanConfig("reMatch", false)) {
                // A new recommendation view replaces the old one, dropping its loaded data, so the
                // matches are fetched again from page 1.
                incubatorRecommendView = null;
                panelMyMatchIncubators.removeAllViews();
                incubatorRecommendView = new IncubatorRecommendView(mContext);
                panelMyMatchIncubators.addView(incubatorRecommendView);
                incubatorRecommendView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                incubatorRecommendView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (incubatorRecommendView.btnShowAllIncubators != null) {
                    incubatorRecommendView.btnShowAllIncubators.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAllIncubators();
                        }
                    });
                }
                incubatorRecommendView.setOnDataLoadedListener(new IncubatorRecommendView.OnDataLoadedListener() {
                    @Override
                    public void onLoaded(List<Startup> matchedIncubators) {
                        if (matchedIncubators == null || matchedIncubators.size() == 0) {
                            btnFilter.setVisibility(View.INVISIBLE);
                        } else {
                            btnFilter.setVisibility(View.VISIBLE);
                        }
                    }
                });
                incubatorRecommendView.loadMyMatchIncubator(1);
            }
        } else {
            btnFilter.setVisibility(View.INVISIBLE);

            if (matchView == null) {
                panelMyMatchIncubators.removeAllViews();
                matchView = new IncubatorMatchView(mContext);
                panelMyMatchIncubators.addView(matchView);
                matchView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                matchView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }


    /**
     * Opens the map instead of a filter menu: the recommend tab maps the matched incubators and
     * the all tab the nearby ones, while the records tab does nothing here.
     */
    View.OnClickListener onClickBtnFilter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = ActivityUtils.scanForActivity(mContext);
            if (btnTitleTabRecommend.isSelected()) {
                IncubatorMapActivity.showMyMatchedIncubators(activity);
            } else if (btnTitleTabAll.isSelected()) {
                IncubatorMapActivity.showNearByIncubators(activity);
            }
        }
    };

    /**
     * Sends guests to login; signed-in users get a web page whose base URL comes from the
     * "staticUrl" config.
     */
    View.OnClickListener onClickBtnIncubatorJoin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(mContext);
            } else {
                WebViewActivity.showWebView(mContext, "孵化器加盟", ConfigUtil.getStringConfig("staticUrl", "http://www.app.example") + "/enroll/union2.html");
            }
        }
    };


    /**
     * A plain View gets layout params only once it is added to a parent, so it is wrapped in a
     * FrameLayout before its height is set to 50dp; the wrapper then serves as a spacer header.
     */
    private void initList() {
        FrameLayout headerParent = new FrameLayout(mContext);
        View header = new View(mContext);
        headerParent.addView(header);
        header.getLayoutParams().height = ViewUtils.dp2px(50);
        listView.addHeaderView(headerParent);

        // The footer shows either a loading state or the loaded total, and
        // MAdapter.notifyDataSetChanged switches it.
        footerLoadMore = new ListViewFooter(mContext);
        listView.addFooterView(footerLoadMore);

        mAdapter = new MAdapter();
        listView.setAdapter(mAdapter);

        lbListIndicator.setVisibility(View.GONE);
        listView.setOnScrollListener(onScrollListener);

        btnTitleTabAll.setSelected(true);
    }

    /**
     * Same header, footer and scroll setup as initList, applied to the records list with its own
     * adapter and indicator.
     */
    private void initAppliedList() {
        FrameLayout headerParent = new FrameLayout(mContext);
        View header = new View(mContext);
        headerParent.addView(header);
        header.getLayoutParams().height = ViewUtils.dp2px(50);
        appliedListView.addHeaderView(headerParent);

        appliedFooterLoadMore = new ListViewFooter(mContext);
        appliedListView.addFooterView(appliedFooterLoadMore);

        appliedAdapter = new AppliedAdapter();
        appliedListView.setAdapter(appliedAdapter);

        lbAppliedListIndicator.setVisibility(View.GONE);
        appliedListView.setOnScrollListener(appliedOnScrollListener);

        btnTitleTabAll.setSelected(true);
    }

    View.OnClickListener onClickPanelTitleCity = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SelectCityActivity.class);
            // Passes the city label's current text to the picker under the key "curCity".
            intent.putExtra("curCity", lbCity.getText());
            startActivity(intent);
        }
    };

    public class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allIncubators.size();
        }

        /**
         * Returns null for positions past the loaded rows, and getView then leaves that row view
         * unbound.
         */
        @Override
        public Startup getItem(int position) {
            if (position < allIncubators.size())
                return allIncubators.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IncubatorListItemView holder;
            // Only a view of the item type is reused, and any other recycled view is replaced with
            // a new item view.
            if (null != convertView && convertView instanceof IncubatorListItemView) {
                holder = (IncubatorListItemView) convertView;
            } else {
                holder = new IncubatorListItemView(mContext);
            }

            Startup startup = getItem(position);
            if (startup != null) {
                holder.setStartup(this, startup);
            }
            return holder;
        }

        /**
         * The footer state is chosen on each refresh: with pageSize 20 and a total of 45, curPage
         * 3 gives 60 >= 45, so the loaded total is shown; curPage 0 after a reset always shows
         * loading.
         */
        @Override
        public void notifyDataSetChanged() {
            if (curPage > 0 && (pageSize * curPage) >= totalCount) {
                footerLoadMore.showLoadedInfo("共" + allIncubators.size() + "个孵化器");
            } else {
                footerLoadMore.showLoadingStatus();
            }
            super.notifyDataSetChanged();
        }
    }

    public class AppliedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appliedIncubators.size();
        }

        @Override
        public IncubatorApplyRecord getItem(int position) {
            return appliedIncubators.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every recycled view here is cast to ItemView, since the records list only creates
            // this row type.
            ItemView itemView;
            if (convertView != null) {
                itemView = (ItemView) convertView;
            } else {
                itemView = new ItemView(mContext);
                convertView = itemView;
            }

            IncubatorApplyRecord applyRecord = getItem(position);
            itemView.setApplyRecord(applyRecord);

            return convertView;
        }
    }

    /**
     * One row of the records list showing the camp logo, name, application time and a status
     * badge; a tap opens that camp's detail screen.
     */
    public class ItemView extends FrameLayout {
        public ImageView imgLogo;
        public TextView lbName;
        public TextView lbCreatedAt;
        public TextView lbStatus;
        public View vIconStatus;

        private IncubatorApplyRecord applyRecord;
        /**
         * Created per row because SimpleDateFormat holds state; it gives month-day and 24-hour
         * time with no year.
         */
        private SimpleDateFormat sdfCreatedAT = new SimpleDateFormat("MM-dd HH:mm");

        /**
         * Each state of the logo (loading, empty URI and failure) uses the same placeholder;
         * loaded images are drawn as circles with a 1-wide light grey border after a 200 ms delay,
         * and are cached in memory and on disk.
         */
        DisplayImageOptions logoDisplayOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head_loading)
                .showImageOnFail(R.drawable.icon_default_head_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#e5e5e5")))
                .delayBeforeLoading(200)
                .build();

        public ItemView(Context context) {
            super(context);
            init();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        /**
         * Every constructor calls this, so the child views exist before setApplyRecord can be
         * called.
         */
        public void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.incubator_apply_records_item, this);
            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            lbName = (TextView) findViewById(R.id.lbName);
            lbCreatedAt = (TextView) findViewById(R.id.lbCreatedAt);
            lbStatus = (TextView) findViewById(R.id.lbStatus);
            vIconStatus = findViewById(R.id.vIconStatus);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is known only after setApplyRecord, so a tap before binding does
                    // nothing.
                    if (applyRecord != null) {
                        IncubatorDetailActivity.showIncubator(mContext, applyRecord.camp);
                    }
                }
            });
        }

        /**
         * Binds one record; it reads camp, logo, name and createdAt from the record without null
         * checks, so a record lacking a camp or a date cannot be bound.
         */
        public void setApplyRecord(IncubatorApplyRecord applyRecord) {
            this.applyRecord = applyRecord;
            ImageLoader.getInstance().displayImage(applyRecord.camp.logo, imgLogo, logoDisplayOption);
            lbName.setText(applyRecord.camp.name);
            lbCreatedAt.setText("申请时间：" + sdfCreatedAT.format(applyRecord.createdAt));

            // Unknown status codes leave the status views unchanged
            switch (applyRecord.status) {
                // Status codes map to three badge styles: -3 and 0 share the yellow icon and one
                // label, -2 and -1 get the grey icon, 1 gets yellow with its own label, and 2, 3
                // and 4 get the green ok icon, each with its own label.
                case -3:
                case 0:
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_alert_yellow);
                    lbStatus.setTextColor(Color.parseColor("#ff9900"));
                    lbStatus.setText("待审核");
                    break;
                case -2:
                case -1:
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_alert_grey);
                    lbStatus.setTextColor(Color.parseColor("#a6a8af"));
                    lbStatus.setText("不符合条件");
                    break;
                case 1:
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_alert_yellow);
                    lbStatus.setTextColor(Color.parseColor("#ff9900"));
                    lbStatus.setText("有意向见面沟通");
                    break;
                case 2:
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_ok);
                    lbStatus.setTextColor(Color.parseColor("#66bb6a"));
                    lbStatus.setText("同意入驻");
                    break;
                case 3:
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_ok);
                    lbStatus.setTextColor(Color.parseColor("#66bb6a"));
                    lbStatus.setText("确定投资意向");
                    break;
                case 4:
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_ok);
                    lbStatus.setTextColor(Color.parseColor("#66bb6a"));
                    lbStatus.setText("完成项目投资");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * True while a requested page has not yet arrived or been rolled back.
     */
    private boolean isLoadingData() {
        return loadingPage > curPage;
    }

    private boolean isLoadingAppliedData() {
        return loadingAppliedPage > curAppliedPage;
    }


    /**
     * Resets the counters so the loadIncubator guard passes (0 == 0) and asks for page 1. A
     * non-empty list is first cleared and shown empty, then this runs again after 100 ms, and that
     * second pass, seeing the list empty, starts the load.
     */
    private void reloadIncubators() {
        totalCount = 0;
        loadingPage = 0;
        curPage = 0;
        reqGetIncubators.page = 1;
        if (allIncubators.size() > 0) {
            allIncubators.clear();
            mAdapter.notifyDataSetChanged();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadIncubators();
                }
            }, 100);
        } else {
            loadIncubator();
        }
    }

    /**
     * Rows of the records list; page 1 replaces the contents and later pages append to them.
     */
    private List<IncubatorApplyRecord> appliedIncubators = new ArrayList<IncubatorApplyRecord>();
    /**
     * Page number the next records request asks for, set to 1 on reload and to curAppliedPage + 1
     * by the scroll listener.
     */
    private int page;

    /**
     * Resets the records counters and asks for page 1; a non-empty list is cleared first and the
     * reset runs again after 100 ms, which then starts the load.
     */
    private void reloadAppliedIncubators() {
        appliedTotalCount = 0;
        loadingAppliedPage = 0;
        curAppliedPage = 0;
        page = 1;
        if (appliedIncubators.size() > 0) {
            appliedIncubators.clear();
            mAdapter.notifyDataSetChanged();
            mAppliedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadAppliedIncubators();
                }
            }, 100);
        } else {
            loadAppliedIncubator();
        }
    }

    private void loadAppliedIncubator() {
        // Starts a request only when no other is in flight; loadingAppliedPage records the page
        // asked for until success commits it or failure rolls it back.
        if (curAppliedPage == loadingAppliedPage) {
            loadingAppliedPage = page;

            Map<String, Object> params = new HashMap<>();
            params.put("page", page);

            if (loadHandler != null) {
                loadHandler.cancelTask();
            }
            // The cache key includes the page number, so each page is cached under its own key.
            loadHandler = new CacheJsonResponseHandler(mContext, "/camps/applications?page=" + String.valueOf(page)) {
                @Override
                public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                    curAppliedPage = loadingAppliedPage;

                    // Page 1 replaces the list, which also drops rows from an earlier cached
                    // answer for page 1.
                    if (loadingAppliedPage == 1) {
                        appliedIncubators.clear();
                    }

                    JsonObject res = response.getAsJsonObject();

                    appliedTotalCount = res.get("count").getAsInt();

                    // An empty first page shows the empty view and returns without updating the
                    // adapter, so no rows are added.
                    if (curAppliedPage == 1 && appliedTotalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setTop(true);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // The footer switches to the loaded total once all pages are in: for 30
                        // records at 20 per page, page 2 gives 40 >= 30.
                        if (pageSize * curAppliedPage >= appliedTotalCount) {
                            appliedFooterLoadMore.showLoadedInfo("共" + String.valueOf(appliedTotalCount) + "个申请记录");
                        }
                        if (res.get("data") != null) {
                            List<IncubatorApplyRecord> data = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<IncubatorApplyRecord>>() {
                            }.getType());
                            if (data != null) {
                                appliedIncubators.addAll(data);
                            }
                        }
                        appliedAdapter.notifyDataSetChanged();
                    }
                    return false;
                }

                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    // Rolls the loading page back so the guard lets the same page be asked for
                    // again.
                    loadingAppliedPage = curAppliedPage;
                    return super.onFailure(statusCode, errorInfo);
                }
            };
            // Only page 1 uses the cache; later pages always come from the network.
            loadHandler.enableCache = loadingAppliedPage == 1;
            NetworkManager.startQuery(new GetRequest("/camps/applications", params), loadHandler);
        }
    }


    /**
     * Same one-request-at-a-time guard as loadAppliedIncubator, with the page taken from
     * reqGetIncubators; the handler is kept in reqHandler so the next call can cancel it.
     */
    private void loadIncubator() {
        if (curPage == loadingPage) {
            loadingPage = reqGetIncubators.page;

            if (reqHandler != null) {
                reqHandler.cancelTask();
            }
            CacheJsonResponseHandler handler = new CacheJsonResponseHandler(mContext, reqGetIncubators.getCacheKey()) {

                @Override
                public boolean onSuccessJson(JsonElement res, boolean fromCache) {
                    // The page is committed before parsing, so a later scroll can request curPage
                    // + 1.
                    curPage = loadingPage;
                    JsonObject response = res.getAsJsonObject();
                    if (loadingPage == 1) {
                        allIncubators.clear();
                    }

                    totalCount = response.get("count").getAsInt();
                    if (pageSize * curPage >= totalCount) {
                    }

                    List<Startup> data = GSONUtil.getGsonInstence().fromJson(response.get("data"), new TypeToken<List<Startup>>() {
                    }.getType());
                    // An empty or missing data array adds nothing, but the footer is still
                    // refreshed with the new total.
                    if (data != null && data.size() > 0) {
                        allIncubators.addAll(data);
                    }
                    mAdapter.notifyDataSetChanged();
                    return false;
                }

                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    // Rolling back unblocks the guard so that the page can be asked for again.
                    loadingPage = curPage;
                    return super.onFailure(statusCode, errorInfo);
                }
            };
            // Only the first page is served from the cache; the cache key comes from the request,
            // which includes its filters.
            handler.enableCache = reqGetIncubators.page == 1;
            reqHandler = handler;

            NetworkManager.startQuery(reqGetIncubators, handler);
        }
    }


    private Runnable runUpdateListIndicator;
    private Runnable runAppliedUpdateListIndicator;

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Positions here count the header row, so this holds once the last row is in view.
                // Another page is asked for only when none is in flight and more rows exist: with
                // 45 in total, page 2 is requested (20 < 45) and page 3 (40 < 45), but not page 4
                // (60 >= 45).
                if (listView.getLastVisiblePosition() >= mAdapter.getCount() - 1
                        && curPage == loadingPage && pageSize * loadingPage < totalCount) {
                    reqGetIncubators.page = curPage + 1;
                    loadIncubator();
                }

                // The hide task is created once and reused so that removeCallbacks can cancel a
                // pending hide.
                if (runUpdateListIndicator == null) {
                    runUpdateListIndicator = new Runnable() {
                        @Override
                        public void run() {
                            lbListIndicator.setVisibility(View.GONE);
                        }
                    };
                }

                // The position indicator hides 500 ms after scrolling stops; a new touch scroll
                // cancels that and shows it again.
                mHandler.removeCallbacks(runUpdateListIndicator);
                mHandler.postDelayed(runUpdateListIndicator, 500);
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                mHandler.removeCallbacks(runUpdateListIndicator);
                lbListIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (lbListIndicator.getVisibility() != View.GONE) {
                // The visible count includes the header and footer, so the sum is capped at the
                // loaded rows: first 10 plus 8 visible gives 18, shown as 15 when 15 rows are
                // loaded.
                int curPosition = firstVisibleItem + visibleItemCount;
                if (curPosition > allIncubators.size()) {
                    curPosition = allIncubators.size();
                }
                lbListIndicator.setText(curPosition + "/" + totalCount);
            }
        }
    };

    private AbsListView.OnScrollListener appliedOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Same trigger as the all list: the last row is in view, no request is in flight
                // and pageSize * loadingAppliedPage is still below the total.
                if (appliedListView.getLastVisiblePosition() >= appliedAdapter.getCount() - 1
                        && curAppliedPage == loadingAppliedPage && pageSize * loadingAppliedPage < appliedTotalCount) {
                    page = curAppliedPage + 1;
                    loadAppliedIncubator();
                }

                if (runAppliedUpdateListIndicator == null) {
                    runAppliedUpdateListIndicator = new Runnable() {
                        @Override
                        public void run() {
                            lbAppliedListIndicator.setVisibility(View.GONE);
                        }
                    };
                }

                mAppliedHandler.removeCallbacks(runAppliedUpdateListIndicator);
                mAppliedHandler.postDelayed(runAppliedUpdateListIndicator, 500);
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                mAppliedHandler.removeCallbacks(runAppliedUpdateListIndicator);
                lbAppliedListIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (lbAppliedListIndicator.getVisibility() != View.GONE) {
                int curPosition = firstVisibleItem + visibleItemCount;
                if (curPosition > appliedIncubators.size()) {
                    curPosition = appliedIncubators.size();
                }
                lbAppliedListIndicator.setText(curPosition + "/" + appliedTotalCount);
            }
        }
    };

    /**
     * Builds a space-separated subtitle from the labels of the chosen options, skipping groups
     * with no options, groups whose only option has an empty value, and items with an empty value;
     * labels A and B give "A B", and no labels give a fixed fallback word. It then reloads from
     * page 1.
     */
    private void reloadByFilter() {
        StringBuilder subTitle = new StringBuilder();
        if (selectedFilters != null && selectedFilters.size() > 0) {
            for (FilterService.FilterGroup group : selectedFilters) {
                if (group.options == null || group.options.size() <= 0) {
                    continue;
                }
                if (group.options.size() == 1 && "".equals(group.options.get(0).val)) {
                    continue;
                }
                for (FilterService.FilterItem item : group.options) {
                    if ("".equals(item.val)) {
                        continue;
                    }
                    subTitle.append(item.label).append(" ");
                }
            }
        }
        // Each label is followed by a space, so the last space is removed.
        if (subTitle.length() > 0 && subTitle.lastIndexOf(" ") == subTitle.length() - 1) {
            subTitle.deleteCharAt(subTitle.length() - 1);
        } else if (subTitle.length() == 0) {
            subTitle.append("全部");
        }
        reloadIncubators();
    }

    /**
     * Needs the host activity to be a MainActivity, since it reads that activity's sliding menu; a
     * submit closes the menu, saves the filters, applies them to the request and reloads 200 ms
     * later.
     */
    private void initFilterView() {
        Activity activity = ActivityUtils.scanForActivity(mContext);
        final SlidingAboveMenu slidingAboveMenu = ((MainActivity) activity).slidingAboveMenu;

        filterView = new IncubatorFilterView(mContext);
        onListenerFilterSubmit = new IncubatorFilterView.OnSubmitListener() {
            @Override
            public void onSubmit(List<FilterService.FilterGroup> selectedFilters) {
                slidingAboveMenu.closeSlideMenu();
                setSelectedFilters(selectedFilters);
                reqGetIncubators.setFilters(selectedFilters);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadByFilter();
                    }
                }, 200);
            }
        };
        filterView.setOnSubmitListener(onListenerFilterSubmit);

        // Registers a listener whose callbacks all do nothing.
        onMenuListener = new SlidingAboveMenu.OnMenuListener() {
            @Override
            public void didDragIn(BaseSlideMenu slideView) {
            }

            @Override
            public void didDragOut(BaseSlideMenu slideView) {
            }

            @Override
            public void didOpened(BaseSlideMenu slideView) {
            }

            @Override
            public void didClosed(BaseSlideMenu slideView) {
            }
        };
        slidingAboveMenu.registMenuListener(onMenuListener);
    }
}
