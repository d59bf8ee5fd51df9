/*
 * Lays out the startups linked to a startup through Investor or Incubator roles as a grid of
 * StartupImageView tiles, maxItemCount to a row. setStartup gathers them into followStartups, and
 * showFollowsStartups rebuilds the rows from scratch each time it runs.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.startup.IStartupDetailItem;

import java.util.ArrayList;
import java.util.List;

public class IncubatorStartup extends FrameLayout implements IStartupDetailItem {

    private LinearLayout panelParent;

    /**
     * Startups to show as tiles, refilled on each setStartup call.
     */
    public List<Startup> followStartups = new ArrayList<>();

    private Startup startup;

    public int maxItemCount = 4;

    public IncubatorStartup(Context context) {
        super(context);
        init();
    }

    public IncubatorStartup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncubatorStartup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_detail_startup, this);
        panelParent = (LinearLayout) findViewById(R.id.panelParent);
    }
    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Collects role.startup from every role that getRoleByType returns for the Investor and
     * Incubator types, then redraws the grid; the startup passed in must not be null.
     */
    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;

        if (ViewUtils.densityDpi() <= 240) {
            maxItemCount = 4;
        } else {
            maxItemCount = 4;
        }


        List<Startup> startups = new ArrayList<>();

        followStartups.clear();
        startups.clear();
        if (startup.roles != null) {
            List<Role> roles = startup.getRoleByType(Const.RoleType.Investor,Const.RoleType.Incubator);
            if (roles != null && roles.size() > 0) {
                for (int i = 0; i < roles.size(); i++) {
                    Role role = roles.get(i);
                    startups.add(role.startup);
                }
            }
        }
        if (startups != null) {
            followStartups.addAll(startups);
        }
        showFollowsStartups();
    }

    private void showFollowsStartups() {
        panelParent.removeAllViews();

        // Always adds one row beyond the integer quotient: 5 items give 2 rows, 8 give 3 with the
        // last one empty, and 0 give a single empty row.
        int line = followStartups.size() / maxItemCount + 1;

        List<LinearLayout> listLayout = new ArrayList<>();
        for (int i = 0; i < line; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            // Padding is in pixels, 15 on each side of every row.
            layout.setPadding(15, 0, 15, 0);
            listLayout.add(layout);

            panelParent.addView(listLayout.get(i));

        }

        // Tile width in pixels, for example 1080 / 4 - 5 = 265.
        int width = ViewUtils.getScreenWidth() / maxItemCount - 5;
        if (followStartups != null && followStartups.size() > 0) {
            for (int i = 0; i < line; i++) {
                for (int j = 0; j < maxItemCount; j++) {
                    // Index maxItemCount * i + j walks the list row by row, and the check stops at
                    // the last item in a partial row.
                    if (maxItemCount * i + j < followStartups.size()) {
                        Startup startup = followStartups.get(maxItemCount * i + j);
                        StartupImageView itemView = new StartupImageView(getContext(), width);
                        itemView.setStartup(startup);
                        listLayout.get(i).addView(itemView);
                    }
                }
            }
        }
    }
}
