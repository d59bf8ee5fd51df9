/*
 * Shows one investor's profile. The static launchers check for a positive id, put the optional
 * user into the intent as JSON, record a "view_user" stat event and start the screen. onCreate
 * decodes the intent and closes at once if there is no positive id. It then builds the section
 * views once, draws the passed copy straight away and requests the full record. Each successful
 * response replaces the shared user field and pushes it to every section; the share button reads
 * that same field.
 */
package com.solnovio.financing.controller.investor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetUserInfoReq;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.ShareView;
import com.solnovio.financing.view.investor.IUserDetailItem;
import com.solnovio.financing.view.investor.InvestorActionsView;
import com.solnovio.financing.view.investor.InvestorCollegeView;
import com.solnovio.financing.view.investor.InvestorCompanyView;
import com.solnovio.financing.view.investor.InvestorDetailHeader;
import com.solnovio.financing.view.investor.InvestorStatView;
import com.solnovio.financing.view.startup.SectionHeader;
import com.google.gson.JsonElement;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Profile of a user (investor). A copy passed in the intent is drawn at once; the full record is
 * then fetched from /users/{id}.
 */
public class InvestorDetailActivity extends BaseActivity {

    public static final String INTENT_USER_ID = "userId";
    public static final String INTENT_USER = "user";

    /**
     * With only an id, the sections stay hidden until the fetch returns.
     */
    public static void showUser(Context ctx, Long userId) {
        showUser(ctx, userId, null);
    }

    /**
     * A null user is ignored; otherwise the user's own id is used, and the user becomes the
     * preloaded copy.
     */
    public static void showUser(Context ctx, User user) {
        if (user == null) {
            return;
        }
        showUser(ctx, user.id, user);
    }

    /**
     * Needs a positive id or a user carrying one; otherwise nothing is started.
     */
    public static void showUser(Context ctx, Long userId, User user) {
        // Example: a null userId with user.id 5 passes; a userId of 0 with a null user returns
        // without starting anything.
        if ((userId == null || userId <= 0) && (user == null || user.id == null || user.id <= 0)) {
            return;
        }
        Intent intent = new Intent(ctx, InvestorDetailActivity.class);
        // A positive userId wins over user.id. When userId is not positive, the check above has
        // already ensured that user and user.id are set and positive.
        intent.putExtra(INTENT_USER_ID, userId != null && userId > 0 ? userId : user.id);
        if (user != null) {
            intent.putExtra(INTENT_USER, GSONUtil.getGsonInstence().toJson(user));
        }
        // The event is recorded on every launch, including id-only launches, so the user handed to
        // buildUserInfo may be null here.
        Properties props = new Properties();
        props.put("user_info", StatUtils.buildUserInfo(user));
        StatService.trackCustomKVEvent(ctx, "view_user", props);
        ctx.startActivity(intent);
    }

    /**
     * userId comes from the intent and is 0 when the extra is missing. user is null until either
     * the intent copy or a fetch supplies it, and each successful fetch replaces it.
     */
    private long userId;
    private User user;
    private LinearLayout panelDetailViews;
    private SectionHeader companyHeader;
    private InvestorCompanyView companyView;
    private SectionHeader collegeHeader;
    private InvestorCollegeView collegeView;
    /**
     * The views that receive the user on every refresh, kept in display order and filled by
     * addItem.
     */
    private List<IUserDetailItem> items = new ArrayList<IUserDetailItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of 0 makes a missing extra fail the id check below.
        userId = getIntent().getLongExtra(INTENT_USER_ID, 0);
        String strUser = getIntent().getStringExtra(INTENT_USER);
        if (strUser != null) {
            user = GSONUtil.getGsonInstence().fromJson(strUser, User.class);
        }
        // The screen finishes before setContentView, so no views exist yet; the return keeps the
        // code below from touching them.
        if (userId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.investor_detail_activity);

        TitleDefault title = (TitleDefault) findViewById(R.id.title);
        title.setTitle("投资人详情");
        title.setRightButton(R.drawable.icon_share_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until a user is known.
                if (user != null) {
                    ShareView.showSharePanel(InvestorDetailActivity.this, user);
                }
            }
        });
        panelDetailViews = (LinearLayout) findViewById(R.id.panelDetailViews);
        initDetailViews();
        // refreshUser needs the views made by initDetailViews, so it must run after them and after
        // panelDetailViews is found.
        if (user != null) {
            refreshUser();
        }
        loadUser();
    }

    private void addItem(View view) {
        panelDetailViews.addView(view);
        // Every view is shown, but only views implementing IUserDetailItem get user updates.
        if (view instanceof IUserDetailItem) {
            items.add((IUserDetailItem) view);
        }
    }

    private void initDetailViews() {
        addItem(new InvestorDetailHeader(this));
        addItem(new InvestorActionsView(this));
        addItem(new InvestorStatView(this));
        companyHeader = new SectionHeader(this);
        companyHeader.setTitle("任职公司");
        addItem(companyHeader);
        companyView = new InvestorCompanyView(this);
        addItem(companyView);
        collegeHeader = new SectionHeader(this);
        collegeHeader.setTitle("教育经历");
        addItem(collegeHeader);
        collegeView = new InvestorCollegeView(this);
        addItem(collegeView);
        // The sections stay hidden until a user is shown.
        panelDetailViews.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the company section only when the current role has a startup, and the college section
     * only when the list is non-empty. It then pushes the user to every item, hidden ones
     * included.
     */
    private void refreshUser() {
        panelDetailViews.setVisibility(View.VISIBLE);
        Role curRole = user.getCurrentRole();
        boolean hasCompany = curRole != null && curRole.startup != null;
        companyHeader.setVisibility(hasCompany ? View.VISIBLE : View.GONE);
        companyView.setVisibility(hasCompany ? View.VISIBLE : View.GONE);
        boolean hasCollege = user.colleges != null && user.colleges.size() > 0;
        collegeHeader.setVisibility(hasCollege ? View.VISIBLE : View.GONE);
        collegeView.setVisibility(hasCollege ? View.VISIBLE : View.GONE);
        for (IUserDetailItem item : items) {
            item.setUser(user);
        }
    }

    private void loadUser() {
        GetUserInfoReq req = new GetUserInfoReq(userId);
        // Success may be reported from the cache as well as from the network (see fromCache); both
        // paths redraw the screen.
        NetworkManager.startQuery(req, new CacheJsonResponseHandler(this, req.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                User u = GSONUtil.getGsonInstence().fromJson(response, User.class);
                // A response without an id is ignored, which leaves the current copy on screen.
                if (u != null && u.id != null) {
                    user = u;
                    refreshUser();
                }
                return false;
            }
        });
    }
}
