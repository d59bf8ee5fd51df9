/*
 * Lays out matched incubators as rows of checkable item views, tracks which ones the user has
 * checked, and submits the checked ones as one application. loadMyMatchIncubator reads the saved
 * match city, shows the matching panel and fetches /camps/matched. Its callback refills startups,
 * rebuilds the grid through showStartups and checks every item; the item listener keeps
 * checkedItems in step, and showCheckedInfo updates the footer. The apply button either posts the
 * checked camp ids at once or, when the isMatchInvestor flag is off, opens an edit screen and
 * registers a broadcast receiver whose broadcast later triggers the same post. A successful post
 * shows a popup and may schedule a guide window.
 */
package com.solnovio.financing.view.incubator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solnovio.financing.R;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.model.MyStartupInfo;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqPostCampsApplications;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.StatusBarUtils;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.TourGuideWindow;
import com.solnovio.financing.view.startup.IncubatorGridItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IncubatorGridView extends FrameLayout{
	private LinearLayout panelParent;  //显示孵化器的父布局

	private TextView lbCheckedInfo;    //文字 -- 被选中了几个孵化器

	private TextView btnApplyJoin; // 按钮 -- 申请加入

	private View panelMatchResultInfo;  //布局 -- 匹配结果的信息
	private TextView lbMatchResultInfo; //文字 -- 匹配结果的信息
	private View panelMatchResult;      //布局 -- 匹配结果
	private View panelMatchEmpty;       //布局 -- 匹配结果为空
	private View panelMatching;         //布局 -- 正在匹配
	public Button btnShowAllIncubators;  //按钮 -- 显示所有的孵化器
	private GifView gifviewMatching;    //动画 -- 正在匹配
	private TextView lbLocation;        //文字 -- 正在显示哪个城市的孵化器
	private TextView btnChange;         //按钮 -- 更改正在显示哪个城市的孵化器

	/**
	 * City whose incubators are shown. It is reloaded from the matchCity config before each match
	 * request and on every panel switch, and overwritten by the draft request's callback.
	 */
	String strCity;

	/**
	 * Starts null and is created lazily by the item listener on the first check change, so code
	 * that reads it before any item was toggled must handle null.
	 */
	private Set<IncubatorGridItemView> checkedItems; // 被选中的item
	private BroadcastReceiver updateReceiver;
	/**
	 * Set once the guide has been scheduled through showGuideWindow. Both the popup's finish
	 * button and its three-second timer try to schedule the guide, and this flag means only the
	 * first of them does so for this view instance.
	 */
	private boolean hasShowGuideWindow = false;
    /**
     * Holds the last match result. The match callback clears and refills it in place, and the
     * guide runnable scans it to see whether every entry has been applied to.
     */
    public List<Startup> startups = new ArrayList<Startup>();
    /**
     * Item views in the order they were added to the grid. showFollowsStartups rebuilds it so that
     * setCheckedAllItems can reach them.
     */
    private List<IncubatorGridItemView> allItemViews = new ArrayList<IncubatorGridItemView>();

    public interface OnDataLoadedListener {
        public void onLoaded(List<Startup> datas);
    }

    /**
     * Notified after each successful match parse with the raw parsed list, which is null when the
     * response has no data.
     */
    public OnDataLoadedListener onDataLoadedListener;

	public IncubatorGridView(Context context) {
		super(context);
		init();
	}

	public IncubatorGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IncubatorGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout into this frame, binds the child views, underlines the change-city text
	 * and puts the footer in its empty-selection state. checkedItems is still null here, so
	 * showCheckedInfo takes its else branch.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.incubator_grid, this);
		this.panelParent = (LinearLayout) findViewById(R.id.panelParent);
		this.lbCheckedInfo = (TextView) findViewById(R.id.lbCheckInfo);
		this.btnApplyJoin = (TextView) findViewById(R.id.btnApplyJoin);
		this.panelMatchResultInfo = findViewById(R.id.panelMatchResultInfo);
		this.lbMatchResultInfo = (TextView) findViewById(R.id.lbMatchResultInfo);
		this.panelMatchResult = findViewById(R.id.panelMatchResult);
		this.panelMatchEmpty = findViewById(R.id.panelMatchEmpty);
		this.panelMatching = findViewById(R.id.panelMatching);
		this.btnShowAllIncubators = (Button) findViewById(R.id.btnShowAllIncubators);
		this.gifviewMatching = (GifView) findViewById(R.id.gifviewMatching);
		this.lbLocation = (TextView) findViewById(R.id.lbLocation);
		this.btnChange = (TextView) findViewById(R.id.btnChange);

		btnChange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		gifviewMatching.setGifImage(R.drawable.icon_loading_gif);

		btnApplyJoin.setOnClickListener(this.onClickBtnApplyJoin);
		btnChange.setOnClickListener(this.onClickBtnChange);
		ViewUtils.onTouchStyleHelper(btnChange);

		showCheckedInfo();
	}

	/**
	 * Shows exactly one of the result, empty and matching panels and hides the other two with
	 * GONE; passing any other view hides all three. It also refreshes the city label. A saved
	 * matchCity is shown directly. Otherwise, if the isMatchIncubator flag is set, the draft
	 * request fills the label in later; if not, the label is made INVISIBLE so it keeps its space.
	 */
	private void showContentByStat(View willShowView) {
        strCity = UserConfigUtil.getStringConfig("matchCity", "");
        if (strCity != null && !strCity.equals("")) {
            lbLocation.setVisibility(VISIBLE);
            if (strCity.toCharArray().length > 2) {
                lbLocation.setTextSize(13);
            } else {
                lbLocation.setTextSize(13);
            }
            lbLocation.setText(strCity);
        } else {
            if (UserConfigUtil.getBooleanConfig("isMatchIncubator", false)) {
                loadDraftResidence();
            } else {
                lbLocation.setVisibility(INVISIBLE);
            }
        }

        panelMatchResult.setVisibility(willShowView == panelMatchResult ? VISIBLE : GONE);
		panelMatchEmpty.setVisibility(willShowView == panelMatchEmpty ? VISIBLE : GONE);
		panelMatching.setVisibility(willShowView == panelMatching ? VISIBLE : GONE);
	}

    /**
     * Fetches the application draft to learn its residence, and falls back to a fixed default city
     * when the response object or the residence is empty. The label is updated and matchCity saved
     * inside the callback, so the value returned is whatever strCity held when the query was
     * started.
     */
    private String loadDraftResidence() {
        BaseRequest reqCampApplicationDraft = new GetRequest("/camps/applications/draft", null);
        NetworkManager.startQuery(reqCampApplicationDraft, new CacheJsonResponseHandler(getContext(), reqCampApplicationDraft.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                JsonObject res = response.getAsJsonObject();
                if (res == null || res.equals("")) {
                    strCity = "北京";
                } else {
                    MyStartupInfo myStartupInfo = GSONUtil.getGsonInstence().fromJson(response, MyStartupInfo.class);
                    if (myStartupInfo.residence == null || String.valueOf(myStartupInfo.residence).equals("")) {
                        strCity = "北京";
                    } else {
                        strCity = String.valueOf(myStartupInfo.residence);
                    }
                }
                lbLocation.setVisibility(VISIBLE);
                if (strCity.toCharArray().length > 2) {
                    lbLocation.setTextSize(13);
                } else {
                    lbLocation.setTextSize(13);
                }
                lbLocation.setText(strCity);
                // Persisting the city lets later calls to showContentByStat and
                // loadMyMatchIncubator read it from config instead of requesting the draft again.
                UserConfigUtil.setConfig("matchCity", strCity, true);

                return false;
            }
        });
        return strCity;
    }

	/**
	 * 加载匹配的孵化器
	 */
	public void loadMyMatchIncubator() {
        // Sends the saved city as the residence parameter; an empty config value is sent as an
        // empty string.
        strCity = UserConfigUtil.getStringConfig("matchCity", "");
        // Resets the stored reMatch flag to false as soon as a match starts.
        UserConfigUtil.setConfig("reMatch", false, true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("residence", strCity);
		// The matching panel stays visible until one of the callbacks below switches panels.
		showContentByStat(panelMatching);

        NetworkManager.startQuery(new GetRequest("/camps/matched", params), new UiSafeHttpJsonResponseHandler(getContext()) {
            @Override
            public boolean onSuccess(byte[] resBody) {
                // startups.size() below reflects whatever the list holds after the superclass call
                // returns.
                boolean ret = super.onSuccess(resBody);
                panelMatchResultInfo.setVisibility(VISIBLE);
                panelMatchResultInfo.scrollTo(0, 0);
                // For example, three parsed entries give the text with count 3 and the result
                // panel, while zero entries give the no-match text and the empty panel.
                if (startups.size() > 0) {
                    lbMatchResultInfo.setText("已为你匹配到" + startups.size() + "家孵化器");
                    showContentByStat(panelMatchResult);
                } else {
                    lbMatchResultInfo.setText("暂无匹配孵化器");
                    showContentByStat(panelMatchEmpty);
                }
                // Slides the info banner up by the label's layout height. After the start delay
                // the animator runs from 0 to that height over two seconds, the update listener
                // applies each value with scrollTo, and the end listener hides the panel.
                ObjectAnimator anim = ObjectAnimator.ofFloat(panelMatchResultInfo, "_scrollY", 0, lbMatchResultInfo.getLayoutParams().height)
                        .setDuration(2000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cVal = (Float) animation.getAnimatedValue();
                        panelMatchResultInfo.scrollTo(0, (int) cVal);
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panelMatchResultInfo.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The two-second delay leaves the banner readable before it scrolls away; the
                // failure path waits three seconds.
                anim.setStartDelay(2000);
                anim.start();
                return ret;
            }

			@Override
			public boolean onSuccessJson(JsonElement response) {
                // Clearing first means a repeated match replaces the old entries instead of
                // appending to them.
                startups.clear();
				JsonObject res = response.getAsJsonObject();
				res.get("count").getAsInt();
                List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<Startup>>() {
                }.getType());

                // A null or empty data array leaves startups empty, and the grid is still rebuilt
                // with no items.
                if (data != null && data.size() > 0){
                    startups.addAll(data);
				}

                // Rebuilds the grid and then checks every new item. Each item has the shared check
                // listener attached while the grid is built, before this call.
                IncubatorGridView.this.showStartups(startups);
                IncubatorGridView.this.setCheckedAllItems();
                // The listener gets the parsed list, not startups, so it may receive null.
                if (onDataLoadedListener != null) {
                    onDataLoadedListener.onLoaded(data);
                }
                return false;
			}

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                boolean ret = super.onFailure(statusCode, errorInfo);
                panelMatchResultInfo.setVisibility(VISIBLE);
                panelMatchResultInfo.scrollTo(0, 0);
                // Status 20005 gets the fixed no-match text, and any other failure shows the
                // server's error text. Both cases end on the empty panel.
                if (statusCode == 20005) {
                    lbMatchResultInfo.setText("暂无匹配孵化器");
                } else {
                    lbMatchResultInfo.setText(errorInfo);
                }
                showContentByStat(panelMatchEmpty);
                ObjectAnimator anim = ObjectAnimator.ofFloat(panelMatchResultInfo, "_scrollY", 0, lbMatchResultInfo.getLayoutParams().height)
                        .setDuration(2000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cVal = (Float) animation.getAnimatedValue();
                        panelMatchResultInfo.scrollTo(0, (int) cVal);
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panelMatchResultInfo.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.setStartDelay(3000);
                anim.start();
                return ret;
            }
        });
	}

    /**
     * Items per grid row, read by showFollowsStartups both for the row count and for indexing.
     */
    public int maxItemCount = 3;

	/**
	 * Sets the row width before building the grid; both density branches choose 3.
	 */
	public void showStartups(List<Startup> startups) {
		if (ViewUtils.densityDpi() <= 240) {
			maxItemCount = 3;
		} else {
			maxItemCount = 3;
		}
		showFollowsStartups(startups);
	}

	/**
	 * Rebuilds the grid from scratch. It removes all rows, then fills new horizontal rows left to
	 * right with item views taken at index maxItemCount * row + column.
	 */
	private void showFollowsStartups(List<Startup> startups) {
		panelParent.removeAllViews();
        allItemViews.clear();
		// For example, 7 startups at 3 per row give 3 rows holding 3, 3 and 1 items. Exactly 6
		// give 3 rows, and the last one stays empty.
		int line = startups.size() / maxItemCount + 1;
		int width = ViewUtils.getScreenWidth();
		// Space left after three 100dp columns. If 100dp converts to 300px on a 1080px screen,
		// margin is 1080 - 900 = 180, and each side padding is 180 / 8 = 22px.
		int margin = width - ViewUtil.dip2px(getContext(), 100) * 3;
		List<LinearLayout> listLayout = new ArrayList<LinearLayout>();
		for (int i = 0; i < line; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setPadding(margin / 8, 0, margin / 8, 0);
			listLayout.add(layout);
			// Rows are added before any item, so an empty or null-sized result still shows one
			// empty row.
			panelParent.addView(listLayout.get(i));
		}
        if (startups != null && startups.size() > 0) {
            for (int i = 0; i < line; i++) {
                for (int j = 0; j < maxItemCount; j++) {
                    // Guards the last partial row, whose index would otherwise pass the end of the
                    // list.
                    if (maxItemCount * i + j < startups.size()) {
                        Startup startup = startups.get(maxItemCount * i + j);
                        IncubatorGridItemView itemView = new IncubatorGridItemView(getContext());
                        itemView.setStartup(startup);
                        listLayout.get(i).addView(itemView);
                        // The shared listener keeps checkedItems in step with each item's check
                        // state.
                        itemView.setOnCheckedChangedListener(this.onItemCheckedChangedListener);
                        allItemViews.add(itemView);
                    }
                }
            }
        }
	}

	@Override
	protected void onDetachedFromWindow() {
		if (updateReceiver != null && getContext() != null) {
			getContext().unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Does nothing without a selection. After AuthHelper.checkLogin passes, the isMatchInvestor
	 * flag decides the path: either post the selection now, or open the edit screen with
	 * fromWhichView 2. In the second case the receiver is registered first, so the broadcast it
	 * waits for triggers the post later.
	 */
	View.OnClickListener onClickBtnApplyJoin = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkedItems == null || checkedItems.size() == 0) {
                return;
            }
            if (AuthHelper.checkLogin(getContext())) {
                if (UserConfigUtil.getBooleanConfig("isMatchInvestor", false)) {
                    requestAppliedIncubators();
                } else {
                    registUpdateReceiver();
                    Intent intent = new Intent(getContext(), EditMyStarupActivity.class);
                    intent.putExtra("fromWhichView", 2);
                    getContext().startActivity(intent);
                }
            }
        }
    };

	/**
	 * Collects the camp ids of the checked items into one application request, skipping items
	 * whose startup is null. On success it marks every checked item's startup as applied,
	 * refreshes those items, shows the success popup and clears the selection. The receiver is
	 * unregistered right after the query is started, not in the callback.
	 */
	private void requestAppliedIncubators() {
		final ReqPostCampsApplications reqest = new ReqPostCampsApplications();
        reqest.campIds = new ArrayList<Long>();

        for (IncubatorGridItemView itemView : checkedItems) {
            Startup startup = itemView.startup;
            if (startup != null) {
                reqest.campIds.add(startup.id);
            }
        }
		NetworkManager.startQuery(reqest, new ProgressBarResponseHandler(
				getContext(), "申请中...", "申请成功", 0L) {
			@Override
			public boolean onSuccessJson(JsonElement response) {
                for (IncubatorGridItemView itemView : checkedItems){
                  Startup startup = itemView.startup;
					// A startup with no camp object gets a new one so the applied flag can be set.
					if (startup.camp == null){
						startup.camp = new Startup.Camp();
					}
					startup.camp.applied = true;
					itemView.setStartup(startup);
				}
				 final IncubatorSucceedPopWin popWin =
					 new IncubatorSucceedPopWin(getContext());
					 popWin.show(btnApplyJoin);
                 // The count is the number of ids sent, which is lower than the number of checked
                 // items when some of them had no startup.
                 popWin.setCount(reqest.campIds.size());
				 popWin.setReferInfoText("我们将在24小时内反馈，请留意消息通知");
				 // Runs later on the view's handler, so it reads startups as they are at that
				 // time. For example, with 4 startups all marked applied the guide appears, but
				 // with 3 of 4 applied it does not.
				 final Runnable showGuideWindowRunnable = new Runnable() {
					 @Override
					 public void run() {
						 // 只有全部孵化器都已申请时才显示引导
						 int appliedCount = 0;
						 for (Startup startup : startups) {
							 if (startup.camp != null && startup.camp.applied) {
								 appliedCount++;
							 }
						 }
						 if (startups.size() > 0 && startups.size() == appliedCount) {
							 TourGuideWindow window = new TourGuideWindow(getContext(), R.layout.guide_incubator,
									 new TourGuideWindow.onConfirmClickListener() {
										 @Override
										 public void onClick(PopupWindow window) {
											 window.dismiss();
										 }
									 }, new TourGuideWindow.onGuideWindowTouchListener() {
								 @Override
								 public void onTouch(PopupWindow window, MotionEvent event) {
									 // Touches inside the 50dp band just below the status bar
									 // dismiss the guide; touches elsewhere leave it open.
									 if (event.getRawY() > StatusBarUtils.getStatusBarHeight(getContext())
											 && event.getRawY() < ViewUtil.dip2px(getContext(), 50) + StatusBarUtils.getStatusBarHeight(getContext())) {
										 window.dismiss();
									 }
								 }
							 });
							 // Sizes the guide to the decor view height minus the status bar and
							 // the 50dp band, then places it just below them. The cast requires
							 // the context to be an Activity.
							 window.setHeight(((Activity) getContext()).getWindow().getDecorView().getHeight() - StatusBarUtils.getStatusBarHeight(getContext()) - ViewUtil.dip2px(getContext(), 50));
							 window.showAtLocation(IncubatorGridView.this, 0, 0, StatusBarUtils.getStatusBarHeight(getContext()) + ViewUtil.dip2px(getContext(), 50));
						 }
					 }
				 };
				 // The finish button and the three-second timer below both dismiss the popup and
				 // try to schedule the guide.
				 popWin.btnFinish.setOnClickListener(new OnClickListener() {

					 @Override
					 public void onClick(View v) {
						 if (popWin.isShowing()){
							 popWin.dismiss();
							 if (!hasShowGuideWindow)
								 showGuideWindow(showGuideWindowRunnable,300);
						 }
					 }
				 });
				 postDelayed(new Runnable() {
					@Override
					public void run() {
						popWin.dismiss();
						if (!hasShowGuideWindow)
							showGuideWindow(showGuideWindowRunnable, 300);
					}
				}, 3000);
				// Clearing the set and refreshing the footer returns the apply button to its
				// empty-selection look.
				checkedItems.clear();
				showCheckedInfo();
				return false;
			}

		});

		if (updateReceiver != null && getContext() != null) {
			getContext().unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
	}

	/**
	 * Marks the guide as handled for this view. It then posts the runnable only if the persisted
	 * hasShowIncubatorGuideWindow flag is unset, and sets that flag right away. Later calls and
	 * later views therefore skip the guide even when the runnable's all-applied check declines to
	 * show it.
	 */
	private void showGuideWindow(Runnable runnable, long delayMillis) {
		hasShowGuideWindow = true;
		if (!ConfigUtil.getBooleanConfig("hasShowIncubatorGuideWindow", false)) {
			postDelayed(runnable, delayMillis);
			ConfigUtil.setConfig("hasShowIncubatorGuideWindow", true, true);
		}
	}

	/**
	 * Opens city selection and passes the label's current text as curCity.
	 */
	View.OnClickListener onClickBtnChange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(),
					SelectCityActivity.class);
			intent.putExtra("curCity", lbLocation.getText());
			getContext().startActivity(intent);
		}
	};

	/**
	 * Keeps checkedItems in step with item check changes and ignores items without a startup.
	 * Because it is a set, checking the same item twice keeps a single entry.
	 */
	IncubatorGridItemView.OnCheckedChangedListener onItemCheckedChangedListener = new IncubatorGridItemView.OnCheckedChangedListener() {
		@Override
		public void onChanged(IncubatorGridItemView itemview, boolean isChecked) {
			if (itemview.startup == null) {
                return;
            }
            if (IncubatorGridView.this.checkedItems == null) {
                IncubatorGridView.this.checkedItems = new HashSet<IncubatorGridItemView>();
            }
            if (isChecked) {
                IncubatorGridView.this.checkedItems.add(itemview);
            } else {
                if (IncubatorGridView.this.checkedItems.contains(itemview)){
                    IncubatorGridView.this.checkedItems.remove(itemview);
                }
            }
            showCheckedInfo();
        }
    };


	/**
	 * Checks every item built by the last showFollowsStartups.
	 */
	public void setCheckedAllItems(){
        for (int i = 0; i < allItemViews.size(); i++){
            if (i < allItemViews.size()){
                allItemViews.get(i).setChecked(true);
            }
        }
	}

	/**
	 * Updates the footer text and switches the apply button between two fixed color pairs
	 * depending on whether anything is checked; a null set counts as empty.
	 */
	private void showCheckedInfo() {
		if (checkedItems != null && checkedItems.size() != 0) {
			this.lbCheckedInfo.setText("已选择" + checkedItems.size() + "家孵化器");
            btnApplyJoin.setBackgroundColor(Color.parseColor("#ffaa00"));
            btnApplyJoin.setTextColor(Color.parseColor("#ffffff"));
		} else {
			lbCheckedInfo.setText("请选择孵化器");
            btnApplyJoin.setBackgroundColor(Color.parseColor("#dadada"));
            btnApplyJoin.setTextColor(Color.parseColor("#aaaaaa"));
		}
	}

    public void setOnDataLoadedListener(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    /**
     * Regist update receiver and request applied incubators
     */
	private void registUpdateReceiver() {
		// Only one receiver is kept; while it exists further calls return early, so repeated taps
		// do not register duplicates.
		if (updateReceiver != null) {
			return;
		}
		// On receipt it waits 200 ms on this view's handler and then posts the checked items.
		// requestAppliedIncubators unregisters the receiver again.
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						requestAppliedIncubators();
					}
				}, 200);
			}
		};
		if (getContext() != null) {
			getContext().registerReceiver(updateReceiver,
					new IntentFilter("com.solnovio.financing.broadcast.AppliedIncubators"));
		}
	}
}
