/*
 * Shows three incubator tabs: matched recommendations, a paged list of all incubators filtered by
 * saved criteria, and the signed-in user's application records. onCreateView inflates the layout
 * once and keeps it in contentView, so loaded lists and tab state survive later view recreations;
 * the tab listeners swap which of three panels is visible and mark the matching tab selected. Both
 * lists page through the server with a pair of counters: a load starts only when the last applied
 * page equals the page being loaded, success copies the loading page into the current page, and
 * failure rolls it back. The recommended tab is driven by the user config flags isMatchIncubator,
 * reMatch and matchCity, and fetches the draft application's residence when no city is stored.
 * While a list is dragged, a label shows position over total, and it hides again 500 ms after
 * scrolling stops.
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
import com.solnovio.financing.view.incubator.IncubatorGridView;
import com.solnovio.financing.view.incubator.IncubatorMatchView;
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

public class TabIncubatorFragment extends Fragment {
    private View contentView;
    private FrameLayout parentView;
    private FrameLayout list_layout;
    private View btnTitleTabRecommend;
    private View btnTitleTabAll;
    private View btnTitleTabRecord;
    private View btn_back;
    private View btnFilter;
    private View panelTitleCity;//说明城市名称的title
    private TextView lbCity;

    private ListView listView;
    /**
     * Request for the all-incubators list; its page field holds the page number the next
     * loadIncubator call sends, and setFilters carries the restored or submitted filter groups.
     */
    ReqGetIncubators reqGetIncubators;
    private IncubatorFilterView filterView;
    private FrameLayout panelMyMatchIncubators;
    private ListViewFooter footerLoadMore;
    /**
     * Rows from every loaded page, appended in order; it is cleared by reloadIncubators and again
     * when a page-1 response arrives.
     */
    private List<Startup> allIncubators = new ArrayList<>();
    private TextView lbListIndicator;
    private MAdapter mAdapter;
    private List<FilterService.FilterGroup> selectedFilters;
    /**
     * Page length used only to decide whether more pages remain: with a count of 45, 20*2=40<45
     * lets page 3 load, and 20*3=60>=45 stops further loads.
     */
    private int pageSize = 20;
    /**
     * Handler of the pending applied-records request, kept so the next load can cancel it before
     * starting its own.
     */
    CacheJsonResponseHandler loadHandler;
    /**
     * curPage is the last page whose response was applied, loadingPage is the page in flight
     * (equal to curPage when idle), and totalCount is the server's count; all three drop back to 0
     * on reload.
     */
    private int curPage = 0;
    private int loadingPage = 0;
    private int totalCount = 0;

    private ListView appliedListView;
    private ListViewFooter appliedFooterLoadMore;
    private List<IncubatorApplyRecord> appliedIncubators = new ArrayList<>();
    private AppliedAdapter appliedAdapter;
    private TextView lbAppliedListIndicator;
    private FrameLayout applied_list_layout;
    /**
     * Page number the next loadAppliedIncubator call requests; set to 1 on reload and to
     * curAppliedPage + 1 when scrolling reaches the bottom.
     */
    private int page;
    private int curAppliedPage = 0;
    private int loadingAppliedPage = 0;
    private int appliedTotalCount = 0;
    private EmptyView emptyView;

    /**
     * Value of isMatchIncubator as read by the last initMyMatchIncubatorsView; onResume rebuilds
     * the recommended tab when the stored flag has since become true.
     */
    private boolean hasMatched = false;
    private IncubatorMatchView matchView;
    private IncubatorAppliedLoginView incubatorAppliedLoginView;
    private IncubatorGridView incubatorGridView;
    private SlidingAboveMenu.OnMenuListener onMenuListener;

    private IncubatorFilterView.OnSubmitListener onListenerFilterSubmit = null;
    /**
     * Handler of the pending all-incubators request, so loadIncubator can cancel it before sending
     * a new one.
     */
    UiSafeHttpResponseHandler reqHandler;
    private static final String LAST_SELECTED_FILTERS = "incubator_last_selected_filters";
    private Context mContext;
    private Handler mHandler;
    private Handler mAppliedHandler;
    /**
     * The hide-indicator runnables are created on first idle and reused, so removeCallbacks can
     * cancel a pending hide when the user starts dragging again.
     */
    private Runnable runUpdateListIndicator;
    private Runnable runAppliedUpdateListIndicator;

    /**
     * Persists the groups as JSON under LAST_SELECTED_FILTERS so onCreateView can restore them on
     * a later creation; it neither updates reqGetIncubators nor reloads the list.
     */
    public void setSelectedFilters(List<FilterService.FilterGroup> selectedFilters) {
        this.selectedFilters = selectedFilters;
        CacheService.getInstance().putCache(mContext, LAST_SELECTED_FILTERS, GSONUtil.getGsonInstence().toJson(selectedFilters));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreateView, the list setup and every view this fragment builds use
        // mContext.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recommended tab is rebuilt either when matching has become true since it was last
        // built or when reMatch is set; in both cases the fragment switches to that tab.
        if (!hasMatched && UserConfigUtil.getBooleanConfig("isMatchIncubator", false)) {
            showMyMatchIncubators();
        } else {
            if (UserConfigUtil.getBooleanConfig("reMatch", false)) {
                showMyMatchIncubators();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused across onCreateView calls, so it must be detached from its old parent
        // first, because Android rejects adding a view that already has a parent.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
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
            // Empty view for the applied-records list; it stays hidden until a first page comes
            // back with a count of 0.
            emptyView.setInfo("暂无申请记录");
            emptyView.setVisibility(View.GONE);

            // initList and initAppliedList below also mark the all tab selected;
            // showMyMatchIncubators at the end resets all three tabs, so recommended ends up
            // selected.
            btnTitleTabRecommend.setSelected(true);

            btnTitleTabRecommend.setOnClickListener(onClickTabRecommend);
            btnTitleTabAll.setOnClickListener(onClickTabAll);
            btnTitleTabRecord.setOnClickListener(onClickTabRecord);
            btnFilter.setOnClickListener(onClickBtnFilter);
            panelTitleCity.setOnClickListener(onClickPanelTitleCity);

            ViewUtils.onTouchStyleHelper(btnFilter);
            ViewUtils.onTouchStyleHelper(panelTitleCity);

            // Both handlers are created on the main thread, so the delayed hide and reload
            // runnables run on the UI thread.
            mHandler = new Handler();
            mAppliedHandler = new Handler();
            reqGetIncubators = new ReqGetIncubators();
            initList();
            initAppliedList();
            //初始化Filter Services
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
            //增加返回事件
            btn_back = contentView.findViewById(R.id.btn_back);
            ViewUtils.onTouchStyleHelper(btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button closes the hosting activity rather than popping this
                    // fragment.
                    getActivity().finish();
                }
            });
            // The initial tab is built only on first creation; a reused contentView keeps whatever
            // tab was showing.
            showMyMatchIncubators();
        }

        return contentView;

    }

    View.OnClickListener onClickTabRecommend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMyMatchIncubators();

        }
    };

    View.OnClickListener onClickTabAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAllIncubators();
        }
    };

    View.OnClickListener onClickTabRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Signed-in users get the records list; others get a login prompt placed into the same
            // panel.
            if (AccountService.getInstance().isAuthed()) {
                showAppliedIncubators();
            } else {
                showAppliedNoLogin();
            }

        }
    };

    View.OnClickListener onClickBtnFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the recommended tab the button opens the map with matched incubators, and on the
            // all tab with nearby ones; the records tab hides the button, and nothing opens if
            // neither tab is selected.
            Activity activity = ActivityUtils.scanForActivity(mContext);
            if (btnTitleTabRecommend.isSelected()) {
                IncubatorMapActivity.showMyMatchedIncubators(activity);
            } else if (btnTitleTabAll.isSelected()) {
                IncubatorMapActivity.showNearByIncubators(activity);
            }
        }
    };

    View.OnClickListener onClickBtnIncubatorJoin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(mContext);
                return;
            }
            WebViewActivity.showWebView(mContext, "孵化器加盟", ConfigUtil.getStringConfig("staticUrl", "http://www.incubator-site.example") + "/enroll/union2.html");
        }
    };

    View.OnClickListener onClickPanelTitleCity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The city picker receives the label's current text as the curCity extra.
            Intent city_intent = new Intent(getActivity(), SelectCityActivity.class);
            city_intent.putExtra("curCity", lbCity.getText());
            startActivity(city_intent);
        }
    };

    /**
     * Switching to this tab keeps already loaded pages; a load starts only when the list is empty
     * and no request is pending.
     */
    private void showAllIncubators() {
        btnTitleTabAll.setSelected(true);
        btnTitleTabRecommend.setSelected(false);
        btnTitleTabRecord.setSelected(false);
        list_layout.setVisibility(View.VISIBLE);
        panelMyMatchIncubators.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.GONE);
        btnFilter.setVisibility(View.VISIBLE);
        if (allIncubators.size() == 0 && !isLoadingData()) {
            reloadIncubators();
        }
        panelTitleCity.setVisibility(View.GONE);
    }


    /**
     * Picks the recommended content from stored config: a saved matchCity is shown and the view
     * built at once; no saved city but matched means fetching the residence first; otherwise the
     * view is built directly.
     */
    private void showMyMatchIncubators() {
        btnTitleTabAll.setSelected(false);
        btnTitleTabRecommend.setSelected(true);
        btnTitleTabRecord.setSelected(false);
        list_layout.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.GONE);
        panelMyMatchIncubators.setVisibility(View.VISIBLE);
        strCity = UserConfigUtil.getStringConfig("matchCity", "");
        if (strCity != null && !strCity.equals("")) {
            panelTitleCity.setVisibility(View.GONE);
            // Text size follows the city name's UTF-16 length: a 2-character name uses 15, and a
            // 3-character name drops to 13.
            if (strCity.toCharArray().length > 2) {
                lbCity.setTextSize(13);
            } else {
                lbCity.setTextSize(15);
            }
            lbCity.setText(strCity);
            initMyMatchIncubatorsView();
        } else {
            if (UserConfigUtil.getBooleanConfig("isMatchIncubator", false)) {
                loadDraftResidence();
            } else {
                panelTitleCity.setVisibility(View.GONE);
                initMyMatchIncubatorsView();
            }
        }

    }

    /**
     * City shared by showMyMatchIncubators, the loadDraftResidence callback and
     * initMyMatchIncubatorsView, which writes it back to matchCity.
     */
    String strCity;

    /**
     * Fetches the draft application and, in the response callback, picks the city from its
     * residence or falls back to 北京, sizes and sets the label, saves matchCity, then builds the
     * recommended view.
     */
    private String loadDraftResidence() {
        BaseRequest request = new GetRequest("/camps/applications/draft", null);
        NetworkManager.startQuery(request, new CacheJsonResponseHandler(getActivity(), request.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                JsonObject res = response.getAsJsonObject();
                MyStartupInfo myStartupInfo = null;
                if (res != null && !res.equals("")) {
                    myStartupInfo = GSONUtil.getGsonInstence().fromJson(response, MyStartupInfo.class);
                    // This falls back to 北京 when residence is null or empty.
                    if (myStartupInfo.residence != null && !String.valueOf(myStartupInfo.residence).equals("")) {
                        strCity = String.valueOf(myStartupInfo.residence);
                    } else {
                        strCity = "北京";
                    }
                } else {
                    strCity = "北京";
                }
                panelTitleCity.setVisibility(View.GONE);
                if (strCity.toCharArray().length > 2) {
                    lbCity.setTextSize(13);
                } else {
                    lbCity.setTextSize(15);
                }
                lbCity.setText(strCity);
                // Saving matchCity makes the next showMyMatchIncubators take the stored-city
                // branch without a network call.
                UserConfigUtil.setConfig("matchCity", strCity, true);
                initMyMatchIncubatorsView();
                return false;
            }
        });
        return strCity;
    }

    /**
     * A login prompt left by showAppliedNoLogin is removed here, since the user may have signed in
     * since; records load only when none are held and no request is pending.
     */
    private void showAppliedIncubators() {
        btnTitleTabRecord.setSelected(true);
        btnTitleTabRecommend.setSelected(false);
        btnTitleTabAll.setSelected(false);
        list_layout.setVisibility(View.GONE);
        panelMyMatchIncubators.setVisibility(View.GONE);
        applied_list_layout.setVisibility(View.VISIBLE);
        btnFilter.setVisibility(View.INVISIBLE);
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
        // Any earlier login prompt in applied_list_layout is replaced with a fresh one on each call.
        if (incubatorAppliedLoginView != null) {
            applied_list_layout.removeView(incubatorAppliedLoginView);
        }
        incubatorAppliedLoginView = new IncubatorAppliedLoginView(mContext);
        applied_list_layout.addView(incubatorAppliedLoginView);
    }

    /**
     * Rereads isMatchIncubator; when it is true, it writes the flag and strCity back to config and
     * shows the incubator grid, otherwise it shows the match view. Each branch first clears the
     * panel, so only one of the two views sits in it at a time.
     */
    private void initMyMatchIncubatorsView() {
        hasMatched = UserConfigUtil.getBooleanConfig("isMatchIncubator", false);
        if (hasMatched) {
            UserConfigUtil.setConfig("isMatchIncubator", true, true);
            UserConfigUtil.setConfig("matchCity", strCity, true);
            // The filter button shows at once only if an existing grid already holds startups;
            // otherwise it waits for the data-loaded callback below.
            if (incubatorGridView != null && incubatorGridView.startups != null && incubatorGridView.startups.size() != 0) {
                btnFilter.setVisibility(View.VISIBLE);
            } else {
                btnFilter.setVisibility(View.INVISIBLE);
            }
            // The grid is built and loaded only once; later calls reuse it unless reMatch is set.
            if (incubatorGridView == null) {
                panelMyMatchIncubators.removeAllViews();
                incubatorGridView = new IncubatorGridView(mContext);
                panelMyMatchIncubators.addView(incubatorGridView);
                // Layout params exist only after addView, so the size is set to fill the panel
                // after adding.
                incubatorGridView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                incubatorGridView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (incubatorGridView.btnShowAllIncubators != null) {
                    incubatorGridView.btnShowAllIncubators.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAllIncubators();
                        }
                    });
                }
                // Shows the filter button once matches arrive, keeping it invisible for a null or
                // empty result.
                incubatorGridView.setOnDataLoadedListener(new IncubatorGridView.OnDataLoadedListener() {
                    @Override
                    public void onLoaded(List<Startup> matchedIncubators) {
                        if (matchedIncubators != null && matchedIncubators.size() != 0) {
                            btnFilter.setVisibility(View.VISIBLE);
                        } else {
                            btnFilter.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                incubatorGridView.loadMyMatchIncubator();
            } else {
                // With reMatch set, the old grid is dropped and a new one built and loaded, so
                // matching runs again.
                if (UserConfigUtil.getBooleanConfig("reMatch", false)) {
                    incubatorGridView = null;
                    panelMyMatchIncubators.removeAllViews();
                    incubatorGridView = new IncubatorGridView(mContext);
                    panelMyMatchIncubators.addView(incubatorGridView);
                    incubatorGridView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    incubatorGridView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (incubatorGridView.btnShowAllIncubators != null) {
                        incubatorGridView.btnShowAllIncubators.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAllIncubators();
                            }
                        });
                    }
                    incubatorGridView.setOnDataLoadedListener(new IncubatorGridView.OnDataLoadedListener() {
                        @Override
                        public void onLoaded(List<Startup> matchedIncubators) {
                            if (matchedIncubators != null && matchedIncubators.size() != 0) {
                                btnFilter.setVisibility(View.VISIBLE);
                            } else {
                                btnFilter.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    incubatorGridView.loadMyMatchIncubator();
                }
            }

        } else {
            btnFilter.setVisibility(View.INVISIBLE);
            // The match view is created once and then kept.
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
     * The blank header sits in a FrameLayout so it gets layout params whose height can be set to
     * 50dp; the footer shows either a loading state or the loaded total.
     */
    private void initList() {
        FrameLayout headerParent = new FrameLayout(mContext);
        View header = new View(mContext);
        headerParent.addView(header);
        header.getLayoutParams().height = ViewUtils.dp2px(50);
        listView.addHeaderView(headerParent);
        footerLoadMore = new ListViewFooter(mContext);
        listView.addFooterView(footerLoadMore);

        mAdapter = new MAdapter();
        listView.setAdapter(mAdapter);
        lbListIndicator.setVisibility(View.GONE);
        // Scroll events drive paging and the position indicator for this list.
        listView.setOnScrollListener(onScrollListener);
        btnTitleTabAll.setSelected(true);
    }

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

    /**
     * Paging for the all list: with a header at position 0, 20 items sit at 1–20 and the footer at
     * 21, so a load fires once position 19 or later is the last visible row.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //ListView到达底部要加载新的数据了
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Loads the next page only when no request is in flight and more rows remain;
                // before the first response, totalCount is 0, so nothing fires.
                if (listView.getLastVisiblePosition() >= mAdapter.getCount() - 1 && curPage == loadingPage
                        && pageSize * loadingPage < totalCount) {
                    reqGetIncubators.page = (curPage + 1);
                    loadIncubator();
                }
                if (runUpdateListIndicator == null) {
                    runUpdateListIndicator = new Runnable() {
                        @Override
                        public void run() {
                            lbListIndicator.setVisibility(View.GONE);
                        }
                    };
                }
                // Each stop resets the 500 ms timer, so the indicator hides only after the list
                // has been still for that long.
                mHandler.removeCallbacks(runUpdateListIndicator);
                mHandler.postDelayed(runUpdateListIndicator, 500);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mHandler.removeCallbacks(runUpdateListIndicator);
                lbListIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (lbListIndicator.getVisibility() != View.GONE) {
                // first + visible also counts header and footer rows, so the value is capped at
                // the loaded size: with 45 loaded, a sum of 47 shows "45/45".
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
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //ListView到达底部要加载新的数据了
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Same bottom, idle and more-pages check as the all list, but it uses the applied
                // counters and sets the page field instead of the request's page.
                if (appliedListView.getLastVisiblePosition() >= appliedAdapter.getCount() - 1 && curAppliedPage == loadingAppliedPage
                        && pageSize * loadingAppliedPage < appliedTotalCount) {
                    page = (curAppliedPage + 1);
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
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mAppliedHandler.removeCallbacks(runAppliedUpdateListIndicator);
                lbAppliedListIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
     * True from sending a page until its response or failure, since only those set the two
     * counters equal again.
     */
    private boolean isLoadingData() {
        return loadingPage > curPage;
    }

    private boolean isLoadingAppliedData() {
        return loadingAppliedPage > curAppliedPage;
    }


    /**
     * Resets paging to page 1; a non-empty list is first cleared and the adapter notified, then
     * this runs again 100 ms later, and that second pass finds the list empty and calls
     * loadIncubator.
     */
    private void reloadIncubators() {
        totalCount = 0;
        loadingPage = 0;
        curPage = 0;
        reqGetIncubators.page = 1;

        if (allIncubators.size() > 0) {
            allIncubators.clear();
            mAdapter.notifyDataSetChanged();
            //在前一个notifyDataSetChanged执行结束后再加载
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
     * Same two-pass reset for the applied records; page is set to 1 before the load.
     */
    private void reloadAppliedIncubators() {
        appliedTotalCount = 0;
        loadingAppliedPage = 0;
        curAppliedPage = 0;
        page = 1;

        if (appliedIncubators.size() > 0) {
            appliedIncubators.clear();
            mAdapter.notifyDataSetChanged();
            //在前一个notifyDataSetChanged执行结束后再加载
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

    /**
     * loadingPage takes the requested page as soon as it is sent, which blocks further loads until
     * the response or failure makes the counters equal again.
     */
    private void loadIncubator() {
        //分页必须顺序加载，并且判断当前是否有请求正在数据
        if (curPage == loadingPage) {
            loadingPage = reqGetIncubators.page;
            if (reqHandler != null) {
                reqHandler.cancelTask();
            }
            CacheJsonResponseHandler handler = new CacheJsonResponseHandler(mContext, reqGetIncubators.getCacheKey()) {
                @Override
                public boolean onSuccessJson(JsonElement res, boolean fromCache) {
                    // Applying the response first lets the adapter's notifyDataSetChanged compare
                    // the new curPage with totalCount when it picks the footer state.
                    curPage = loadingPage;
                    JsonObject response = res.getAsJsonObject();
                    // A page-1 response replaces the list instead of appending, so a repeated
                    // first page does not duplicate rows.
                    if (loadingPage == 1) {
                        allIncubators.clear();
                    }

                    totalCount = response.get("count").getAsInt();
                    if (pageSize * curPage >= totalCount) {
                    }

                    List<Startup> data = GSONUtil.getGsonInstence().fromJson(response.get("data"), new TypeToken<List<Startup>>() {
                    }.getType());
                    if (data != null && data.size() > 0) {
                        allIncubators.addAll(data);
                    }
                    mAdapter.notifyDataSetChanged();
                    return false;
                }

                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    // On failure the counters are equal again, so the same page is retried on the
                    // next idle at the bottom.
                    loadingPage = curPage;
                    return super.onFailure(statusCode, errorInfo);
                }
            };

            // Only the first page uses the handler's cache, keyed by
            // reqGetIncubators.getCacheKey().
            handler.enableCache = reqGetIncubators.page == 1;
            reqHandler = handler;
            NetworkManager.startQuery(reqGetIncubators, handler);
        }
    }

    /**
     * Loads one page of the user's application records, sending only the page number and using a
     * cache key that includes it.
     */
    private void loadAppliedIncubator() {
        //分页必须顺序加载，并且判断当前是否有请求正在数据
        if (curAppliedPage == loadingAppliedPage) {
            loadingAppliedPage = page;

            Map<String, Object> params = new HashMap<>();
            params.put("page", page);
            if (loadHandler != null) {
                loadHandler.cancelTask();
            }

            // The handler is stored before sending so the next call can cancel it.
            loadHandler = new CacheJsonResponseHandler(mContext, "/camps/applications?page=" + String.valueOf(page)) {
                @Override
                public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                    curAppliedPage = loadingAppliedPage;
                    if (loadingAppliedPage == 1) {
                        appliedIncubators.clear();
                    }

                    JsonObject res = response.getAsJsonObject();
                    appliedTotalCount = res.get("count").getAsInt();

                    // With no records at all, only the empty view shows, and the adapter is not
                    // notified.
                    if (curAppliedPage == 1 && appliedTotalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setTop(true);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Shows the total once every page is in: with 25 records, page 1 gives
                        // 20<25 and shows nothing, while page 2 gives 40>=25 and shows the total.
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
                    loadingAppliedPage = curAppliedPage;
                    return super.onFailure(statusCode, errorInfo);
                }
            };

            // loadingAppliedPage was just set to page, so only page 1 uses the cache.
            loadHandler.enableCache = loadingAppliedPage == 1;
            NetworkManager.startQuery(new GetRequest("/camps/applications", params), loadHandler);
        }
    }

    /**
     * Builds a space-separated label from options with a non-empty val, skips groups whose only
     * option has an empty val, trims the trailing space, uses 全部 when nothing is chosen, then
     * reloads from page 1 with the filters already set on reqGetIncubators.
     */
    private void reloadByFilter() {
        StringBuilder subTitle = new StringBuilder();
        if (selectedFilters != null && selectedFilters.size() > 0) {
            for (FilterService.FilterGroup group : selectedFilters) {
                if (group.options != null && group.options.size() > 0) {
                    if (group.options.size() == 1) {
                        FilterService.FilterItem item = group.options.get(0);
                        if ("".equals(item.val)) {
                            continue;
                        }
                    }
                    for (FilterService.FilterItem item : group.options) {
                        if (!"".equals(item.val)) {
                            subTitle.append(item.label).append(" ");
                        }
                    }
                }
            }
        }
        // For options "A" (val "a") and "B" (val ""), the loop gives "A ", and this trims it to
        // "A".
        if (subTitle.length() > 0 && subTitle.lastIndexOf(" ") == subTitle.length() - 1) {
            subTitle.deleteCharAt(subTitle.length() - 1);
        } else if (subTitle.length() == 0) {
            subTitle.append("全部");
        }
        reloadIncubators();
    }

    /**
     * The cast requires the host activity to be MainActivity, since the filter view is tied to its
     * slidingAboveMenu.
     */
    private void initFilterView() {
        Activity activity = ActivityUtils.scanForActivity(mContext);
        final SlidingAboveMenu slidingAboveMenu = ((MainActivity) activity).slidingAboveMenu;
        filterView = new IncubatorFilterView(mContext);
        onListenerFilterSubmit = new IncubatorFilterView.OnSubmitListener() {
            @Override
            public void onSubmit(List<FilterService.FilterGroup> selectedFilters) {
                // On submit, the menu closes, the filters are persisted and set on the request,
                // and the reload runs 200 ms later.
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
        onMenuListener = new SlidingAboveMenu.OnMenuListener() {
            @Override
            public void didDragIn(BaseSlideMenu menu) {
            }

            @Override
            public void didDragOut(BaseSlideMenu menu) {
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

    /**
     * Adapter for the all list, reading allIncubators and the page counters directly.
     */
    public class MAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            // Every refresh resets the footer: after a reload curPage is 0, so it shows loading;
            // with curPage 3 and a count of 45 (60>=45) it shows the loaded total.
            if (curPage > 0 && pageSize * curPage >= totalCount) {
                footerLoadMore.showLoadedInfo("共" + allIncubators.size() + "个孵化器");
            } else {
                footerLoadMore.showLoadingStatus();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return allIncubators.size();
        }

        @Override
        public Startup getItem(int i) {
            // Out-of-range positions give null rather than throwing, and getView then leaves that
            // row unbound.
            return i < allIncubators.size() ? allIncubators.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            IncubatorListItemView holder;
            // A recycled view is reused only when it is a list-item view; otherwise a new one is
            // created.
            if (convertView != null && convertView instanceof IncubatorListItemView) {
                holder = (IncubatorListItemView) convertView;
            } else {
                holder = new IncubatorListItemView(mContext);
            }
            Startup startup = getItem(i);
            if (startup != null) {
                holder.setStartup(MAdapter.this, startup);
            }
            return holder;
        }
    }

    /**
     * 报名记录适配器
     */
    public class AppliedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appliedIncubators.size();
        }

        @Override
        public IncubatorApplyRecord getItem(int i) {
            // No bounds check, so positions must come from getCount.
            return appliedIncubators.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ItemView itemView;

            // Every view this adapter creates is an ItemView, so a recycled convertView is cast to
            // it.
            if (convertView != null) {
                itemView = (ItemView) convertView;
            } else {
                itemView = new ItemView(mContext);
                convertView = itemView;
            }

            IncubatorApplyRecord record = getItem(i);
            itemView.setApplyRecord(record);

            return convertView;
        }
    }

    /**
     * 报名记录列表项
     */
    public class ItemView extends FrameLayout {

        /**
         * Format object for the application time, showing month-day and hour:minute with no year;
         * each row has its own.
         */
        private SimpleDateFormat sdfCreatedAT = new SimpleDateFormat("MM-dd HH:mm");
        public ImageView imgLogo;
        public TextView lbName;
        public TextView lbCreatedAt;
        public View vIconStatus;
        public TextView lbStatus;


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
         * Logo options: a default head icon while loading, for an empty URI and on failure, memory
         * and disk caching, a 200 ms delay, and drawing through CircleBitmapDisplayer.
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


        /**
         * All three constructors call this; it runs after the field initializers, so
         * logoDisplayOption is ready by then.
         */
        public void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.incubator_apply_records_item, this);
            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            lbName = (TextView) findViewById(R.id.lbName);
            lbCreatedAt = (TextView) findViewById(R.id.lbCreatedAt);
            lbStatus = (TextView) findViewById(R.id.lbStatus);
            vIconStatus = findViewById(R.id.vIconStatus);

            // The listener reads applyRecord at click time, so a recycled row opens whichever
            // record is currently bound to it.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyRecord != null) {
                        IncubatorDetailActivity.showIncubator(mContext, applyRecord.camp);
                    }
                }
            });
        }

        private IncubatorApplyRecord applyRecord;

        /**
         * Requires a non-null record with a non-null camp; createdAt goes to
         * SimpleDateFormat.format, which accepts a Date or a Number.
         */
        public void setApplyRecord(IncubatorApplyRecord applyRecord) {
            this.applyRecord = applyRecord;
            ImageLoader.getInstance().displayImage(applyRecord.camp.logo, imgLogo, logoDisplayOption);
            lbName.setText(applyRecord.camp.name);
            lbCreatedAt.setText("申请时间：" + sdfCreatedAT.format(applyRecord.createdAt));

            // Statuses -3 and 0 share the yellow pending style, -2 and -1 the grey style, 1 is
            // yellow, and 2–4 use the green check; any other value leaves the icon, colour and
            // text from the record this recycled row showed before.
            switch (applyRecord.status) {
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
                case 1: // 有意向见面沟通
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_alert_yellow);
                    lbStatus.setTextColor(Color.parseColor("#ff9900"));
                    lbStatus.setText("有意向见面沟通");
                    break;
                case 2: // 同意入驻
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_ok);
                    lbStatus.setTextColor(Color.parseColor("#66bb6a"));
                    lbStatus.setText("同意入驻");
                    break;
                case 3: // 确定投资意向
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_ok);
                    lbStatus.setTextColor(Color.parseColor("#66bb6a"));
                    lbStatus.setText("确定投资意向");
                    break;
                case 4: // 完成项目投资
                    vIconStatus.setBackgroundResource(R.drawable.icon_incubator_apply_record_item_ok);
                    lbStatus.setTextColor(Color.parseColor("#66bb6a"));
                    lbStatus.setText("完成项目投资");
                    break;
            }
        }
    }
}
