/*
 * Shows a paged list of incubators matched to the user's saved city inside a
 * RefreshLoadMoreListView, with a header that shows the city and a link to change it.
 * Pull-to-refresh calls loadMyMatchIncubator(1) and load-more calls it with curPage + 1. Each
 * request reads the "matchCity" config, and its handler fills the shared startups list that
 * MAdapter renders, updates curPage and totalCount, and on page 1 flashes a result banner that
 * then scrolls away. showContentByStat picks which of the result, empty and matching panels is
 * visible and refreshes the city label, fetching the residence from the draft application when no
 * city is saved. A scroll listener shows a "visible/total" counter while the user drags and hides
 * it half a second after scrolling stops.
 */
package com.solnovio.financing.view.incubator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solnovio.financing.R;
import com.solnovio.financing.model.MyStartupInfo;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.RefreshLoadMoreListView;
import com.solnovio.financing.view.startup.IncubatorListItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncubatorRecommendView  extends FrameLayout {
    private RefreshLoadMoreListView panelParent;
    private View panelMatchResultInfo;
    private TextView lbMatchResultInfo;
    private View panelMatchResult;
    private View panelMatchEmpty;
    private View panelMatching;
    public Button btnShowAllIncubators;
    private TextView btnChange;
    private TextView lbLocation;

    private GifView gifviewMatching;
    private TextView lbListIndicator;

    private boolean hasShowGuideWindow = false;

    public List<Startup> startups = new ArrayList<>();
    private MAdapter mAdapter;

    private View headView;

    /**
     * Rows requested per page; it is compared with totalCount to decide when load-more must be
     * switched off.
     */
    private int pageSize = 20;
    /**
     * Last page whose data was applied, set only in onSuccessJson; load-more asks for curPage + 1.
     */
    private int curPage = 0;
    /**
     * Page of the request in flight; on failure it is reset to curPage.
     */
    private int loadingPage = 0;
    /**
     * Total number of matches reported by the server's "count" field, used in the banner, the
     * scroll counter and the end-of-list check.
     */
    private int totalCount;

    /**
     * Created in init on the thread that builds the view, so the delayed hide of the list counter
     * runs on that thread.
     */
    private Handler mHandler;

    public IncubatorRecommendView(Context context) {
        super(context);
        init();
    }

    public IncubatorRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncubatorRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this FrameLayout, looks up the panels, and wires the header,
     * adapter, scroll listener and refresh callbacks; every constructor calls it, so all fields
     * used later are set once construction ends.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_recommend, this);

        panelParent = (RefreshLoadMoreListView) findViewById(R.id.panelParent);
        panelMatchResultInfo = findViewById(R.id.panelMatchResultInfo);
        lbMatchResultInfo = (TextView) findViewById(R.id.lbMatchResultInfo);
        panelMatchResult = findViewById(R.id.panelMatchResult);
        panelMatchEmpty = findViewById(R.id.panelMatchEmpty);
        panelMatching = findViewById(R.id.panelMatching);

        btnShowAllIncubators = (Button)findViewById(R.id.btnShowAllIncubators);

        gifviewMatching = (GifView) findViewById(R.id.gifviewMatching);
        gifviewMatching.setGifImage(R.drawable.icon_loading_gif);

        lbListIndicator = (TextView)findViewById(R.id.lbListIndicator);
        lbListIndicator.setVisibility(View.GONE);

        mHandler = new Handler();

        // Inflated with no parent, so it is attached only through addHeaderView below.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.incubator_recommend_header, null);
        btnChange = (TextView)headView.findViewById(R.id.btnChange);
        btnChange.setOnClickListener(onClickBtnChange);
        btnChange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        lbLocation = (TextView) headView.findViewById(R.id.lbLocation);
        ViewUtils.onTouchStyleHelper(btnChange);

        // The header is added before setAdapter and marked non-selectable, so it scrolls with the
        // list but does not respond to clicks as an item.
        panelParent.addHeaderView(headView, null, false);
        panelParent.setOnScrollListener(onScrollListener);
        mAdapter = new MAdapter();
        panelParent.setAdapter(mAdapter);
        // Refresh always restarts from page 1, while load-more relies on curPage, which only a
        // successful response advances.
        panelParent.setRrefreshLoadMoreListViewListener(new RefreshLoadMoreListView.RefreshLoadMoreListener() {


            @Override
            public void onRefresh() {
                loadMyMatchIncubator(1);
            }

            @Override
            public void onLoadMore() {
                loadMyMatchIncubator(curPage + 1);
            }
        });
    }

    /**
     * Makes exactly one of the three panels visible when willShowView is one of them, and
     * refreshes the city label first; any other argument hides all three.
     */
    private void showContentByStat(View willShowView) {

        strCity = UserConfigUtil.getStringConfig("matchCity", "");

        // A saved city is shown directly; otherwise, if the user has already matched incubators,
        // the city is fetched asynchronously from the draft application.
        if (strCity!= null && !strCity.equals("")) {
            lbLocation.setVisibility(View.VISIBLE);
            if(strCity.toCharArray().length > 2) {
                lbLocation.setTextSize(14);
            } else {
                lbLocation.setTextSize(14);
            }
            lbLocation.setText(strCity);
        } else if(UserConfigUtil.getBooleanConfig("isMatchIncubator", false)){
            loadDraftResidence();

        } else {
            // INVISIBLE rather than GONE, so the label keeps its space in the header.
            lbLocation.setVisibility(INVISIBLE);
        }

        panelMatchResult.setVisibility(willShowView == panelMatchResult ? VISIBLE : GONE);
        panelMatchEmpty.setVisibility(willShowView == panelMatchEmpty ? VISIBLE : GONE);
        panelMatching.setVisibility(willShowView == panelMatching ? VISIBLE : GONE);
    }

    /**
     * Renders the startups list of the enclosing view, so any change to that list must be followed
     * by notifyDataSetChanged.
     */
    public class MAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return startups.size();
        }

        @Override
        public Startup getItem(int i) {
            // Returns null past the end, so getView skips the binding for positions outside the
            // list.
            return i < startups.size() ? startups.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IncubatorListItemView holder;
            // A recycled row is reused only if it is an IncubatorListItemView; any other view type
            // is replaced by a new row.
            if (convertView != null && convertView instanceof IncubatorListItemView) {
                holder = (IncubatorListItemView) convertView;
            } else {
                holder = new IncubatorListItemView(getContext());
            }
            Startup startup = getItem(position);
            if (startup != null) {
                holder.setStartup(this, startup);
            }
            return holder;
        }
    }

    /**
     * Opens city selection and passes the city currently on the label as "curCity".
     */
    View.OnClickListener onClickBtnChange = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), SelectCityActivity.class);
            intent.putExtra("curCity", lbLocation.getText());
            getContext().startActivity(intent);
        }
    };

    /**
     * City shared by the label, the match request and the draft lookup; the draft handler writes
     * it later, when its response arrives.
     */
    String strCity;

    /**
     * Queries the draft application and, when it answers, sets strCity to its residence, falling
     * back to a fixed default city when the residence is null or empty or the response is empty.
     * It then shows that city on the label and saves it as "matchCity", so later calls take the
     * saved-city branch of showContentByStat. The value returned is strCity as it stands when this
     * method returns.
     */
    private String loadDraftResidence() {
        BaseRequest request = new GetRequest("/camps/applications/draft", null);

        NetworkManager.startQuery(request, new CacheJsonResponseHandler(getContext(), request.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
            	JsonObject res = response.getAsJsonObject();
                if (res != null && !res.equals("")) {
                    MyStartupInfo myStartupInfo = GSONUtil.getGsonInstence().fromJson(response, MyStartupInfo.class);
                    if (myStartupInfo.residence != null && !String.valueOf(myStartupInfo.residence).equals("")) {
                        strCity = String.valueOf(myStartupInfo.residence);
                    } else {
                        strCity = "北京";
                    }
                } else {
                    strCity = "北京";
                }
                lbLocation.setVisibility(VISIBLE);
                if(strCity.toCharArray().length > 2) {
                    lbLocation.setTextSize(13);
                } else {
                    lbLocation.setTextSize(13);
                }

                lbLocation.setText(strCity);
                // Saving the city means later requests send it as the "residence" parameter.
                UserConfigUtil.setConfig("matchCity", strCity, true);
                return false;
            }
        });
        return strCity;
    }

    /**
     * Shows the position counter while the user drags the list and hides it 500 ms after scrolling
     * goes idle.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {
            if (state == SCROLL_STATE_IDLE) {
                // The hide task is built on the first idle event; later idle events cancel the
                // pending one first, so the 500 ms delay restarts from the last stop.
                if (runUpdateListIndicator == null) {
                    runUpdateListIndicator = new Runnable() {
                        @Override
                        public void run() {
                            lbListIndicator.setVisibility(View.GONE);
                        }
                    };
                } else {
                    mHandler.removeCallbacks(runUpdateListIndicator);
                }
                mHandler.postDelayed(runUpdateListIndicator, 500);
            } else if (state == SCROLL_STATE_TOUCH_SCROLL) {
                // Cancelling here keeps a pending hide from firing while the user is dragging
                // again.
                mHandler.removeCallbacks(runUpdateListIndicator);
                lbListIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (lbListIndicator.getVisibility() != GONE) {
                // Example: first visible 3 and 8 visible gives 11; the count is capped at the
                // adapter size because the list's positions also include rows such as the header.
                int curPosition = (firstVisibleItem + visibleItemCount);
                if (curPosition > mAdapter.getCount()) {
                    curPosition = mAdapter.getCount();
                }
                lbListIndicator.setText(curPosition + "/" + totalCount);
            }
        }
    };
    private Runnable runUpdateListIndicator;

    /**
     * Optional callback told about each page of parsed items; it may stay null.
     */
    public OnDataLoadedListener onDataLoadedListener;

    /**
     * Requests one page of matched incubators for the saved city. The "reMatch" flag is cleared
     * before the request is sent. Page 1 replaces the list and shows the result banner; later
     * pages append to it.
     */
    public void loadMyMatchIncubator(final int page) {
        strCity = UserConfigUtil.getStringConfig("matchCity", "");
        UserConfigUtil.setConfig("reMatch", false, true);

        Map<String, Object> params = new HashMap<>();
        params.put("residence", strCity);

        // Shows the result panel and refreshes the city label before the request goes out.
        showContentByStat(panelMatchResult);

        loadingPage = page;
        params.put("page", page);
        NetworkManager.startQuery(new GetRequest("/camps/matched", params), new UiSafeHttpJsonResponseHandler(getContext()) {
            @Override
            public boolean onSuccess(byte[] resBody) {
                // The banner logic runs after super.onSuccess(resBody) returns and reads startups
                // and totalCount as they stand then.
                boolean ret = super.onSuccess(resBody);
                if (page == 1) {
                    panelMatchResultInfo.setVisibility(VISIBLE);
                    panelMatchResultInfo.scrollTo(0, 0);
                    // A non-empty list shows the match count and the result panel; an empty list
                    // shows the no-match text and the empty panel.
                    if (startups.size() > 0) {
                        lbMatchResultInfo.setText("已为你匹配到"+totalCount+"家孵化器");
                        showContentByStat(panelMatchResult);
                    } else {
                        lbMatchResultInfo.setText("暂无匹配孵化器");
                        showContentByStat(panelMatchEmpty);
                    }
                    // Scrolls the banner's content from 0 up by the label's height over 1.5 s,
                    // after a 1.5 s start delay, and hides the banner when the animation ends; the
                    // update listener applies each value with scrollTo.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(panelMatchResultInfo, "_scrollY", 0, lbMatchResultInfo.getLayoutParams().height).setDuration(1500);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float cVal = (Float) valueAnimator.getAnimatedValue();
                            panelMatchResultInfo.scrollTo(0, (int) cVal);
                        }
                    });
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            panelMatchResultInfo.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    anim.setStartDelay(1500);
                    anim.start();
                }
                return ret;
            }

            @Override
            public boolean onSuccessJson(JsonElement response) {
            	JsonObject res = response.getAsJsonObject();
                // This uses the page captured by this request, not the shared loadingPage.
                curPage = page;
                if (page == 1) {
                    startups.clear();
                    panelParent.stopRefresh();
                } else {
                    panelParent.stopLoadMore();
                }
                // Example: pageSize 20, page 3 and a count of 55 give 60 >= 55, so load-more is
                // turned off because this page holds the last rows.
                totalCount = res.get("count").getAsInt();
                if (pageSize * page >= totalCount) {
                    panelParent.setCanLoadMore(false);
                }
                // A null or empty "data" list adds nothing, but the adapter is still notified and
                // the listener still receives that value.
                List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<Startup>>() {} .getType());
                if (data != null && data.size() > 0) {
                    startups.addAll(data);
                }
                notifyDataSetChanged();
                if (onDataLoadedListener != null) {
                    onDataLoadedListener.onLoaded(data);
                }
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                boolean ret = super.onFailure(statusCode, errorInfo);
                // Rolls loadingPage back to the last page applied, since this page was not loaded.
                loadingPage = curPage;
                if (page == 1) {
                    panelParent.stopRefresh();
                    panelMatchResultInfo.setVisibility(VISIBLE);
                    panelMatchResultInfo.scrollTo(0, 0);
                    // Status 20005 shows the no-match text; any other failure shows the server's
                    // errorInfo in the banner.
                    if (statusCode == 20005) {
                        lbMatchResultInfo.setText("暂无匹配孵化器");
                    } else {
                        lbMatchResultInfo.setText(errorInfo);
                    }
                    showContentByStat(panelMatchEmpty);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(panelMatchResultInfo, "_scrollY", 0, lbMatchResultInfo.getLayoutParams().height).setDuration(1500);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float cVal = (Float) valueAnimator.getAnimatedValue();
                            panelMatchResultInfo.scrollTo(0, (int) cVal);
                        }
                    });
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            panelMatchResultInfo.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    anim.setStartDelay(1500);
                    anim.start();
                } else {
                    // Later pages only close the load-more state, so the rows already shown stay
                    // as they are.
                    panelParent.stopLoadMore();
                }
                return ret;
            }
        });
    }

    public void setOnDataLoadedListener(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }



    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the items of one loaded page only, not the whole list.
     */
    public static interface OnDataLoadedListener {
        void onLoaded(List<Startup> data);
    }

}
