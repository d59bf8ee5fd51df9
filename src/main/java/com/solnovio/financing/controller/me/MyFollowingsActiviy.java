/*
 * Shows the signed-in user's followed startups and followed investors in two tabs, each a list
 * that loads 20-item pages from the followings endpoint. onCreate wires the views, hands each list
 * its backing ArrayList and requests page 1 of both lists. Each list then fetches further pages
 * when a scroll stops at or past its last loaded item. A load records the requested page, and its
 * handler later records the delivered page, stores the server's total count, appends the items and
 * refreshes the list. The delivered page and the total decide whether any more pages remain.
 */
package com.solnovio.financing.controller.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.ReqGetFollowings;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.InvestorsListView;
import com.solnovio.financing.view.common.StartupListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyFollowingsActiviy extends Activity {

	private StartupListView lsStartups;
	private InvestorsListView lsInvestors;
	private Button btnTabStartups;
	private Button btnTabInvestors;
	private View vTabInvestors;
	private View vTabStartups;
    private ViewGroup panelStartups;
    private ViewGroup panelInvestors;
    private EmptyView panelStartupEmpty;
    private EmptyView panelInvestorEmpty;
	/**
	 * Totals from each response's "count" field. They feed the tab labels and the paging checks,
	 * and stay 0 until the first response arrives, so no scroll-triggered load can start before
	 * that.
	 */
	private int sCount;
	private int iCount;

    /**
     * These lists are passed by reference to the list views in onCreate and filled in place by the
     * handlers, so notifyDataSetChanged is enough to show new items.
     */
    private List<Startup> startups = new ArrayList<Startup>();
    private List<User> users = new ArrayList<User>();
    /**
     * Page size is used only to compare pages delivered against the total. It is never sent in the
     * request, so it has to match the number of items the server puts in each page.
     */
    private int sPageSize = 20;
    /**
     * sCurPage is the last page delivered and sLoadingPage the last page requested. They are equal
     * only when no request is outstanding; a failed request sets sLoadingPage back to sCurPage.
     */
    private int sCurPage = 0;
    private int sLoadingPage = 1;
    private int iPageSize = 20;
    private int iCurPage = 0;
    /**
     * This page pair works for investors the way sCurPage and sLoadingPage work for startups. The
     * differing start values don't matter because loadInvestors(1) and loadStartups(1) in onCreate
     * overwrite them.
     */
    private int iLoadingPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_followings_activity);
		TitleDefault titleDefault = (TitleDefault) findViewById(R.id.title);
		btnTabStartups = (Button) findViewById(R.id.btnTabStartups);
		btnTabInvestors = (Button) findViewById(R.id.btnTabInvestors);
		panelStartups = (ViewGroup) findViewById(R.id.panelStartups);
		panelInvestors = (ViewGroup) findViewById(R.id.panelInvestors);
		lsStartups = (StartupListView) findViewById(R.id.lsStartups);
		lsInvestors = (InvestorsListView) findViewById(R.id.lsInvestors);
		panelStartupEmpty = (EmptyView) findViewById(R.id.panelStartupEmpty);
		panelInvestorEmpty = (EmptyView) findViewById(R.id.panelInvestorEmpty);
		vTabInvestors = findViewById(R.id.vTabInvestors);
		vTabStartups = findViewById(R.id.vTabStartups);

		titleDefault.setTitle("我的关注");
		
        // The lists are attached before any load starts, so items added later by the handlers
        // reach the adapters without being attached again.
        lsStartups.setStartups(startups);
        lsStartups.setOnScrollListener(onScrollLsStartup);
        lsInvestors.setUsers(users);
        lsInvestors.setOnScrollListener(onScrollLsInvestors);
		// The investors tab starts selected. Only these selected states are set here; which panel
		// is visible at start comes from the layout.
		btnTabStartups.setSelected(false);
		btnTabInvestors.setSelected(true);
		vTabInvestors.setSelected(true);
		vTabStartups.setSelected(false);

		btnTabStartups.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTabStartups.setSelected(true);
				btnTabInvestors.setSelected(false);
				panelStartups.setVisibility(View.VISIBLE);
				panelInvestors.setVisibility(View.GONE);
				vTabInvestors.setSelected(false);
				vTabStartups.setSelected(true);
			}
		});

		btnTabInvestors.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTabStartups.setSelected(false);
				btnTabInvestors.setSelected(true);
                panelStartups.setVisibility(View.GONE);
                panelInvestors.setVisibility(View.VISIBLE);
				vTabInvestors.setSelected(true);
				vTabStartups.setSelected(false);
			}
		});
		// Both first pages are requested together. Each list has its own counters, handler and
		// cache key, so the two loads finish independently and in any order.
		loadStartups(1);
        loadInvestors(1);
	}

    AbsListView.OnScrollListener onScrollLsStartup = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView listview, int firstIndex, int num,
                             int SCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView listview, int scroll) {
            Log.d("//", ">>>>>>>>>>>>>>>>lsStartups.getLastVisiblePosition():" + lsStartups.getLastVisiblePosition() + " startups.size()-1:" + (startups.size()-1));
            // A new page is requested only when the scroll has stopped at or past the last loaded
            // item, no request is pending and items remain. For example, with sCount 45, pages 2
            // and 3 are fetched (20 < 45, then 40 < 45), and after page 3 the check 60 < 45 fails.
            if (scroll == SCROLL_STATE_IDLE
                    && lsStartups.getLastVisiblePosition() >= startups.size()-1
                    && sLoadingPage == sCurPage && sCurPage*sPageSize<sCount) {
                loadStartups(sCurPage+1);
            }
        }
    };

    AbsListView.OnScrollListener onScrollLsInvestors = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView listview, int firstIndex, int num,
                             int iCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView listview, int scroll) {
            if (scroll == SCROLL_STATE_IDLE
                    && lsInvestors.getLastVisiblePosition() >= users.size()-1
                    && iLoadingPage == iCurPage && iCurPage*iPageSize<iCount) {
                loadInvestors(iCurPage+1);
            }
        }
    };

    private void loadStartups(final int page) {
        // The page is marked as requested before the query starts, so the scroll check sees
        // sLoadingPage != sCurPage and won't start a second request for the same page.
        sLoadingPage = page;
        ReqGetFollowings req = new ReqGetFollowings();
        req.userId = AccountService.getInstance().userId;
        req.page = page;
        req.type = Const.Followable.Startup;
        // This key names the startup list's cached response; the investor handler uses a different
        // key.
        CacheJsonResponseHandler handler = new CacheJsonResponseHandler(this, "/my/followings/startup") {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {
                Log.i("cachejson", "fromcache: "+isFromCache + response.toString());
                sCurPage = page;
                JsonObject res = response.getAsJsonObject();
                sCount = res.get("count").getAsInt();
                btnTabStartups.setText("项目 "+sCount);
                // When the server reports more followed startups than the follow preferences hold,
                // the preferences are loaded again to catch up.
                if (sCount>PreferService.getInstance().followedStartupsIds.size()) {
                    PreferService.getInstance().loadMyPrefer(MyFollowingsActiviy.this, null);
                }
                List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<Startup>>(){}.getType());
                // Page 1 either shows the empty panel or clears the list, so a repeated page-1
                // response replaces the items instead of adding them twice. An empty page 1
                // returns before the footer and adapter are updated.
                if (page ==1) {
                    if (data==null || data.size()==0) {
                        panelStartupEmpty.setVisibility(View.VISIBLE);
                        panelStartupEmpty.setInfo("没有关注的项目");
                        return false;
                    } else {
                        startups.clear();
                    }
                }
                if (data!=null && data.size()>0) {
                    startups.addAll(data);
                }
                // The loading footer is hidden once the pages delivered cover the total. For
                // example, page 3 with sCount 45 gives 60 >= 45.
                if (sCurPage*sPageSize>=sCount) {
                    lsStartups.setLoadingFooterVisible(false);
                }
                lsStartups.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // No page arrived, so the next idle scroll may ask for it again.
                sLoadingPage = sCurPage;
                return super.onFailure(statusCode, errorInfo);
            }
        };
        // The cache is used only for the first page, so later pages are always fetched from the
        // network.
        handler.enableCache = page==1;
        NetworkManager.startQuery(req, handler);
    }

    private void loadInvestors(final int page) {
        iLoadingPage = page;
        ReqGetFollowings req = new ReqGetFollowings();
        req.userId = AccountService.getInstance().userId;
        req.page = page;
        req.type = Const.Followable.User;
        CacheJsonResponseHandler handler = new CacheJsonResponseHandler(this, "/my/followings/user") {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {
                // This handler follows the same steps as the startup handler, on the investor
                // fields, the investor tab label and the followed investor ids.
                iCurPage = page;
                JsonObject res = response.getAsJsonObject();
                iCount = res.get("count").getAsInt();
                btnTabInvestors.setText("投资人 "+iCount);
                if (iCount>PreferService.getInstance().followedInvestorIds.size()) {
                    PreferService.getInstance().loadMyPrefer(MyFollowingsActiviy.this, null);
                }
                List<User> data = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<User>>(){}.getType());
                if (page ==1) {
                    if (data==null || data.size()==0) {
                        panelInvestorEmpty.setVisibility(View.VISIBLE);
                        panelInvestorEmpty.setInfo("没有关注的投资人");
                        return false;
                    } else {
                        users.clear();
                    }
                }
                if (data!=null && data.size()>0) {
                    users.addAll(data);
                }
                // This is the same end-of-list test as for startups: with iCount 20, page 1 gives
                // 20 >= 20 and hides the footer.
                if (iCurPage*iPageSize>=iCount) {
                    lsInvestors.setLoadingFooterVisible(false);
                }
                lsInvestors.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                iLoadingPage = iCurPage;
                return super.onFailure(statusCode, errorInfo);
            }
        };
        handler.enableCache = page==1;
        NetworkManager.startQuery(req, handler);
    }

}
