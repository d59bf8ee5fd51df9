/*
 * Fills the team section of a startup detail screen. The company name and description are shown or
 * hidden one by one, and their block hides when both are empty. `fillRoles` then runs the same
 * steps for founders, members and investors. It rebuilds each group's wrapping panel of
 * `UserPhotoNameTitleView` tiles and hides the group title and panel when no tile was added.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.AutoLineView;

import java.util.List;

/**
 * Team section of the startup detail screen: the company name and description, then the founders,
 * members and investors as photo/name/title tiles. Empty parts are hidden.
 */
public class StartupTeamView2 extends FrameLayout implements IStartupDetailItem {

    private View panelCompany;
    private TextView lbCompanyName;
    private TextView lbCompanyDesc;
    private View lbFounders;
    private View lbMembers;
    private View lbInvestors;
    private AutoLineView panelFounders;
    private AutoLineView panelMembers;
    private AutoLineView panelInvestors;

    public StartupTeamView2(Context context) {
        super(context);
        init();
    }

    public StartupTeamView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_team_view2, this);
        panelCompany = findViewById(R.id.panelCompany);
        lbCompanyName = (TextView) findViewById(R.id.lbCompanyName);
        lbCompanyDesc = (TextView) findViewById(R.id.lbCompanyDesc);
        lbFounders = findViewById(R.id.lbFounders);
        lbMembers = findViewById(R.id.lbMembers);
        lbInvestors = findViewById(R.id.lbInvestors);
        panelFounders = (AutoLineView) findViewById(R.id.panelFounders);
        panelMembers = (AutoLineView) findViewById(R.id.panelMembers);
        panelInvestors = (AutoLineView) findViewById(R.id.panelInvestors);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setStartup(Startup startup) {
        // `TextUtils.isEmpty` treats null and "" alike, so either counts as missing.
        boolean hasName = !TextUtils.isEmpty(startup.companyName);
        boolean hasDesc = !TextUtils.isEmpty(startup.companyDesc);
        lbCompanyName.setText(hasName ? startup.companyName : "");
        lbCompanyName.setVisibility(hasName ? VISIBLE : GONE);
        lbCompanyDesc.setText(hasDesc ? startup.companyDesc : "");
        lbCompanyDesc.setVisibility(hasDesc ? VISIBLE : GONE);
        // The company block hides only when both the name and the description are missing.
        panelCompany.setVisibility(hasName || hasDesc ? VISIBLE : GONE);

        fillRoles(lbFounders, panelFounders, startup.founders);
        fillRoles(lbMembers, panelMembers, startup.members);
        fillRoles(lbInvestors, panelInvestors, startup.investors);
    }

    /**
     * One tile per role that has a member; the group title and panel hide when no tile was added.
     */
    private void fillRoles(View lbGroup, AutoLineView panel, List<Role> roles) {
        // Tiles from an earlier bind are removed first; otherwise each `setStartup` call would
        // append another set.
        panel.removeAllViews();
        if (roles != null) {
            for (Role role : roles) {
                // Null entries and roles without a member are skipped, and they do not count
                // toward the group's visibility.
                if (role == null || role.member == null) continue;
                UserPhotoNameTitleView tile = new UserPhotoNameTitleView(getContext());
                // Top and right padding of 8dp and 12dp space the tiles apart as `AutoLineView`
                // wraps them into lines.
                tile.setPadding(0, ViewUtils.dp2px(8), ViewUtils.dp2px(12), 0);
                panel.addView(tile);
                tile.setRole(role);
            }
        }
        // Visibility follows the number of tiles actually added. For example, three roles that all
        // lack a member add 0 tiles, so the title and panel are `GONE`.
        int visibility = panel.getChildCount() == 0 ? GONE : VISIBLE;
        lbGroup.setVisibility(visibility);
        panel.setVisibility(visibility);
    }
}
