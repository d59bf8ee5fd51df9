/*
 * Searches users by keyword, with a debounce and paged results. Each edit trims the text and, if
 * the keyword changed, pushes runSearch back by 700 ms. search(1) cancels the previous request,
 * clears everything for an empty keyword, and otherwise requests the page. A success replaces the
 * rows for page 1 or appends them for later pages. The scroll listener and the response handlers
 * share curPage, loadingPage and count; the next page is asked for only when the list is idle at
 * its end and no request is pending.
 */
package com.solnovio.financing.controller.investor;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqSearchUsers;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.InvestorsListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches investors by keyword (/search/users). A search starts 700 ms after typing pauses;
 * further pages load when the list is scrolled to its end.
 */
public class InvestorSearchActivity extends BaseActivity {

    private EditText txtSearch;
    private InvestorsListView lsUsers;
    private EmptyView panelEmpty;

    /**
     * This list is handed to the list view once and then changed in place; each change is followed
     * by notifyDataSetChanged.
     */
    private List<User> users = new ArrayList<User>();
    private Handler mHandler = new Handler();
    private UiSafeHttpJsonResponseHandler searchHandler;
    private String keyword = "";
    private int pageSize = 20;
    /**
     * curPage is the last page shown and loadingPage the page requested. They are equal when
     * nothing is in flight, and count is the total the server reported.
     */
    private int curPage = 0;
    private int loadingPage = 0;
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.investor_search_activity);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        lsUsers = (InvestorsListView) findViewById(R.id.lsUsers);
        panelEmpty = (EmptyView) findViewById(R.id.panelEmpty);
        panelEmpty.setInfo("没有找到相关的投资人");
        lsUsers.setUsers(users);
        lsUsers.setLoadingFooterVisible(false);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String k = s.toString().trim();
                // The comparison uses the trimmed text, so adding a trailing space does not
                // restart the search. Removing the pending runnable means only the last edit
                // within 700 ms triggers a search.
                if (!k.equals(keyword)) {
                    keyword = k;
                    mHandler.removeCallbacks(runSearch);
                    mHandler.postDelayed(runSearch, 700);
                }
            }
        });
        lsUsers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example with pageSize 20 and count 45: at curPage 2, 40 < 45, so page 3 is
                // requested; at curPage 3, 60 >= 45 stops paging. curPage > 0 blocks paging before
                // the first result arrives.
                if (scrollState == SCROLL_STATE_IDLE && lsUsers.getLastVisiblePosition() >= users.size() - 1
                        && loadingPage == curPage && curPage > 0 && curPage * pageSize < count) {
                    search(curPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    private Runnable runSearch = new Runnable() {
        @Override
        public void run() {
            search(1);
        }
    };

    /**
     * Only page 1 cancels the previous handler; requests for later pages leave it running.
     */
    private void search(final int page) {
        // A new keyword drops the answer of any search still running.
        if (page == 1 && searchHandler != null) {
            searchHandler.cancelTask();
        }
        // An empty keyword clears the results and also hides the empty panel, so a cleared box
        // shows nothing instead of "not found".
        if (keyword.length() == 0) {
            users.clear();
            curPage = loadingPage = count = 0;
            lsUsers.setLoadingFooterVisible(false);
            lsUsers.notifyDataSetChanged();
            panelEmpty.setVisibility(View.GONE);
            return;
        }
        // loadingPage is set before the request, so the scroll check fails until this request
        // succeeds or fails.
        loadingPage = page;
        ReqSearchUsers req = new ReqSearchUsers();
        req.keyword = keyword;
        req.page = page;
        searchHandler = new UiSafeHttpJsonResponseHandler(this) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // page is captured per request, so each handler records the page it asked for.
                curPage = page;
                JsonObject res = response.getAsJsonObject();
                count = res.get("count").getAsInt();
                List<User> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                        new TypeToken<List<User>>() {}.getType());
                // Page 1 replaces the rows and later pages append to them.
                if (page == 1) users.clear();
                if (data != null) users.addAll(data);
                panelEmpty.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
                // This is the same condition the scroll listener uses, so the footer shows exactly
                // while another page can be loaded.
                lsUsers.setLoadingFooterVisible(curPage * pageSize < count);
                lsUsers.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Resetting loadingPage to curPage lets a later scroll retry the same page.
                loadingPage = curPage;
                return super.onFailure(statusCode, errorInfo);
            }
        };
        NetworkManager.startQuery(req, searchHandler);
    }
}
