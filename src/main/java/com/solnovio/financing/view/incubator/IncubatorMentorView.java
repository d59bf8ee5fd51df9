/*
 * Fills the incubator detail section that lists the mentors, reusing the investor organization
 * member layout. setStartup clears the list and hides it when the startup has no Mentor-type
 * members. Otherwise it adds one InvestorOrgsMember row per mentor, in list order.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.view.investor.InvestorOrgsMember;
import com.solnovio.financing.view.startup.IStartupDetailItem;

import java.util.List;

/**
 * Mentor section of the incubator detail screen: one member row per Mentor-type member.
 */
public class IncubatorMentorView extends FrameLayout implements IStartupDetailItem {
    private LinearLayout panelMembersContainer;

    public IncubatorMentorView(Context context) {
        super(context);
        init();
    }

    public IncubatorMentorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_orgs_member_view, this);
        panelMembersContainer = (LinearLayout) findViewById(R.id.panelMembersContainer);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setStartup(Startup startup) {
        // Rows are cleared before the empty check, so members of an earlier startup never stay.
        panelMembersContainer.removeAllViews();
        List<Role> mentors = startup.getMembersByType(Const.RoleType.Mentor);
        if (mentors == null || mentors.size() == 0) {
            panelMembersContainer.setVisibility(GONE);
            return;
        }
        panelMembersContainer.setVisibility(VISIBLE);
        for (int i = 0; i < mentors.size(); i++) {
            InvestorOrgsMember memberView = new InvestorOrgsMember(getContext());
            panelMembersContainer.addView(memberView);
            memberView.setMember(mentors.get(i));
            // Only the last row hides its bottom separator. With three mentors, rows 0 and 1 keep
            // theirs and row 2 drops it.
            if (i == mentors.size() - 1) {
                memberView.hideBottomSeperator();
            }
        }
    }
}
