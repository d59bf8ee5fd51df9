/*
 * Shows a startup's registered members as one InvestorOrgsMember row each in a vertical container,
 * as an item of the startup detail screen. setStartup rebuilds the rows each time it is called,
 * and hides the container when there are no members.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.view.startup.IStartupDetailItem;

import java.util.List;

public class InvestorOrgsMemberView extends FrameLayout implements IStartupDetailItem {
    private LinearLayout panelMembersContainer;
    private Startup startup;

    public InvestorOrgsMemberView(Context context) {
        super(context);
        init();
    }

    public InvestorOrgsMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorOrgsMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_orgs_member_view, this);
        panelMembersContainer = (LinearLayout) findViewById(R.id.panelMembersContainer);
    }

    /**
     * Fixed type id that this item reports through IStartupDetailItem.
     */
    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * startup must not be null; the container is cleared before rows are added, so calling this
     * again does not repeat rows.
     */
    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;
        List<Role> members = startup.getRegistedMembers();
        if (members == null || members.size() == 0) {
            panelMembersContainer.setVisibility(GONE);
            return;
        }
        panelMembersContainer.setVisibility(VISIBLE);
        panelMembersContainer.removeAllViews();
        for (int i = 0; i < members.size(); i++) {
            Role member = members.get(i);
            InvestorOrgsMember memberView = null;
            // An OutOfMemoryError while making a row skips only that member; the others are still
            // added.
            try {
                memberView = new InvestorOrgsMember(getContext());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                continue;
            }
            panelMembersContainer.addView(memberView);

            memberView.setMember(member);
            // The last member's row hides its separator; if that row was skipped, the row before
            // it keeps its separator.
            if (i == members.size() - 1) {
                memberView.hideBottomSeperator();
            }
        }
    }

}
