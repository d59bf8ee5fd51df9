/*
 * Shows the signed-in user's followed people as one paged list, loading 20 items at a time from
 * the followings endpoint. onCreate sets up the list and requests page 1. The scroll listener
 * requests the next page when scrolling stops at the end of the loaded items. The response handler
 * stores the delivered page and the total count, appends the items and refreshes the list. The
 * requested page, the delivered page and the total decide whether the scroll listener may start
 * another request.
 */
package com.solnovio.financing.controller.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.ReqGetFollowings;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.InvestorsListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyFollowingsForTalkActivity extends Activity {

    private InvestorsListView lsInvestors;
    private EmptyView panelInvestorEmpty;
    /**
     * This is the total from the response's "count" field and is used only for paging. It stays 0
     * until the first response, which blocks scroll-triggered loads until then.
     */
    private int iCount;

    private List<User> users = new ArrayList<User>();
    private int iPageSize = 20;
    private int iCurPage = 0;
    /**
     * iLoadingPage is the last page requested and iCurPage the last page delivered. Equal values
     * mean no request is pending; a failed request sets iLoadingPage back to iCurPage.
     */
    private int iLoadingPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_followings_for_talk_activity);
        TitleDefault titleDefault = (TitleDefault) findViewById(R.id.title);
        lsInvestors = (InvestorsListView) findViewById(R.id.lsInvestors);
        panelInvestorEmpty = (EmptyView) findViewById(R.id.panelInvestorEmpty);
        titleDefault.setTitle("我关注的人");
        lsInvestors.setClickItemFor(1);
        lsInvestors.setUsers(users);
        lsInvestors.setOnScrollListener(onScrollLsInvestors);
        // Only page 1 is requested here; every later page comes from the scroll listener.
        loadInvestors(1);
    }


    AbsListView.OnScrollListener onScrollLsInvestors = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView listview, int firstIndex, int num,
                             int iCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView listview, int scroll) {
            // The listener waits for the scroll to stop at or past the last loaded item, with no
            // request pending and items still remaining. For example, with iCount 30, page 2 is
            // fetched because 20 < 30, and after page 2 the check 40 < 30 fails.
            if (scroll == SCROLL_STATE_IDLE
                    && lsInvestors.getLastVisiblePosition() >= users.size()-1
                    && iLoadingPage == iCurPage && iCurPage*iPageSize<iCount) {
                loadInvestors(iCurPage+1);
            }
        }
    };

    private void loadInvestors(final int page) {
        // Setting the requested page first makes iLoadingPage differ from iCurPage, which blocks
        // more scroll loads until this one succeeds or fails.
        iLoadingPage = page;
        ReqGetFollowings req = new ReqGetFollowings();
        req.userId = AccountService.getInstance().userId;
        req.page = page;
        req.type = Const.Followable.User;
        // This handler uses the same cache key string as the investor list in MyFollowingsActiviy.
        CacheJsonResponseHandler handler = new CacheJsonResponseHandler(this, "/my/followings/user") {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {
                iCurPage = page;
                JsonObject res = response.getAsJsonObject();
                iCount = res.get("count").getAsInt();
                List<User> data = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<User>>(){}.getType());
                // An empty first page shows the empty panel and returns before the list changes. A
                // non-empty first page clears the list first, so a repeated page-1 response
                // replaces the items instead of duplicating them.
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
                // The loading footer is hidden once the pages delivered cover the total, e.g. page
                // 2 with iCount 30 gives 40 >= 30.
                if (iCurPage*iPageSize>=iCount) {
                    lsInvestors.setLoadingFooterVisible(false);
                }
                lsInvestors.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // No page arrived, so the next idle scroll may ask for it again.
                iLoadingPage = iCurPage;
                return super.onFailure(statusCode, errorInfo);
            }
        };
        // Only the first page may be served from the cache; later pages always come from the
        // network.
        handler.enableCache = page==1;
        NetworkManager.startQuery(req, handler);
    }

}
