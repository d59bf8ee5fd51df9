/*
 * Lists the users, or the startups, that hold one role towards an entity. onCreate picks the mode
 * from the extras. The startup mode shows a fixed list with no paging. The user mode builds the
 * request path once and loads page 1. loadUsers sends one page request at a time, and curPage and
 * loadingPage together tell the scroll listener whether a request is pending. showCount sets the
 * total that decides whether more pages exist. Success replaces or extends users, and failure
 * rolls loadingPage back.
 */
package com.solnovio.financing.controller.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.StartupIntroRecord;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.InvestorsListView;
import com.solnovio.financing.view.common.StartupListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * People or startups holding one role towards an entity. With showRolePart "startup" the startups
 * of the passed roles are listed; otherwise the users are loaded page by page from
 * /{entityType}s/{entityId}/{roleType}s (e.g. /startups/5/followers). "{{count}}" in roleDesc is
 * replaced by the number of items.
 */
public class RoleDetailActivity extends BaseActivity {

    private TextView lbDesc;
    private InvestorsListView lsUsers;
    private EmptyView panelEmpty;

    /**
     * Backing list shared with lsUsers through setUsers; loadUsers fills it in place and then
     * notifies the view.
     */
    private List<User> users = new ArrayList<User>();
    private String roleDesc;
    private String roleType;
    private String path;
    /**
     * Only used locally to tell whether more pages remain; it is not sent with the request.
     */
    private int pageSize = 20;
    /**
     * Last page loaded successfully; 0 before the first answer.
     */
    private int curPage = 0;
    /**
     * Page last requested; it differs from curPage only while a request is pending.
     */
    private int loadingPage = 0;
    /**
     * Total item count, from the server when it sends one, else the loaded list size.
     */
    private int count = 0;

    /**
     * Packs the extras read in user mode; the enum is stored by name and later lowercased into the
     * path. showRolePart and roles are not set here, so the startup mode needs the caller to add
     * them.
     */
    protected static Intent buildIntent(Context ctx, Class<?> cls, String title, String roleDesc,
                                        Const.EntityType entityType, long entityId, String roleType) {
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("title", title);
        intent.putExtra("roleDesc", roleDesc);
        intent.putExtra("entityType", entityType.name());
        intent.putExtra("entityId", entityId);
        intent.putExtra("roleType", roleType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_detail_activity);

        String title = getIntent().getStringExtra("title");
        ((TitleDefault) findViewById(R.id.title)).setTitle(title == null ? "" : title);
        lbDesc = (TextView) findViewById(R.id.lbDesc);
        lsUsers = (InvestorsListView) findViewById(R.id.lsUsers);
        panelEmpty = (EmptyView) findViewById(R.id.panelEmpty);
        // Empty-state text is "暂无" plus the title, or "暂无数据" when there is no title.
        panelEmpty.setInfo("暂无" + (title == null ? "数据" : title));
        roleDesc = getIntent().getStringExtra("roleDesc");

        if ("startup".equals(getIntent().getStringExtra("showRolePart"))) {
            // Roles arrive as a JSON string; roles without a startup are skipped, so the count can
            // be below the number of roles.
            List<Role> roles = GSONUtil.getGsonInstence().fromJson(getIntent().getStringExtra("roles"),
                    new TypeToken<List<Role>>() {}.getType());
            List<Startup> startups = new ArrayList<Startup>();
            if (roles != null) {
                for (Role role : roles) {
                    if (role.startup != null) startups.add(role.startup);
                }
            }
            StartupListView lsStartups = (StartupListView) findViewById(R.id.lsStartups);
            lsUsers.setVisibility(View.GONE);
            lsStartups.setVisibility(View.VISIBLE);
            // The whole list is already here, so there is no loading footer and no paging.
            lsStartups.setLoadingFooterVisible(false);
            lsStartups.setStartups(startups);
            showCount(startups.size());
            return;
        }

        roleType = getIntent().getStringExtra("roleType");
        // The entityType and roleType extras are required in this mode, since both are lowercased;
        // a missing entityId puts 0 in the path.
        path = "/" + getIntent().getStringExtra("entityType").toLowerCase() + "s/"
                + getIntent().getLongExtra("entityId", 0) + "/" + roleType.toLowerCase() + "s";
        lsUsers.setUsers(users);
        lsUsers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Next page once scrolling stops at the end, no page is pending and items remain.
                if (scrollState == SCROLL_STATE_IDLE && lsUsers.getLastVisiblePosition() >= users.size() - 1
                        && loadingPage == curPage && curPage * pageSize < count) {
                    // With count 45: after page 2, 2*20=40 < 45 loads page 3; after page 3, 60 >=
                    // 45 stops.
                    loadUsers(curPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        loadUsers(1);
    }

    /**
     * Sets count, which the paging checks read, and shows the empty panel only when n is 0.
     */
    private void showCount(int n) {
        count = n;
        lbDesc.setVisibility(roleDesc == null ? View.GONE : View.VISIBLE);
        if (roleDesc != null) lbDesc.setText(roleDesc.replace("{{count}}", String.valueOf(n)));
        panelEmpty.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadUsers(final int page) {
        // Marking the page as pending keeps the scroll listener from asking again until the answer
        // comes.
        loadingPage = page;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        NetworkManager.startQuery(new GetRequest(path, params), new UiSafeHttpJsonResponseHandler(this) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // curPage moves only on success, which re-enables the scroll trigger.
                curPage = page;
                JsonObject res = response.getAsJsonObject();
                // Page 1 replaces the list; later pages append.
                if (page == 1) users.clear();
                // Talk records carry the investor; the other roles list the users themselves.
                if ("Intro".equals(roleType)) {
                    List<StartupIntroRecord> records = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                            new TypeToken<List<StartupIntroRecord>>() {}.getType());
                    if (records != null) {
                        for (StartupIntroRecord r : records) {
                            if (r.investor != null) users.add(r.investor);
                        }
                    }
                } else {
                    List<User> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                            new TypeToken<List<User>>() {}.getType());
                    if (data != null) users.addAll(data);
                }
                // Without a "count" field the loaded size is used. For example, 20 users after
                // page 1 give count 20, and 1*20 < 20 is false, so no further page is asked for.
                showCount(res.has("count") ? res.get("count").getAsInt() : users.size());
                // The footer stays while the loaded pages cover fewer than count items.
                lsUsers.setLoadingFooterVisible(curPage * pageSize < count);
                lsUsers.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Rolls back so the same page can be asked for again.
                loadingPage = curPage;
                // The footer is hidden so it does not keep spinning after a failed load.
                lsUsers.setLoadingFooterVisible(false);
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }
}
