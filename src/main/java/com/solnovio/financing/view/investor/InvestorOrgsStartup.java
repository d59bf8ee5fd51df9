/*
 * Shows, as a grid of tiles, the startups tied to a given startup's investor and incubator roles,
 * for use as a startup detail item. setStartup collects the startup of each such role into
 * followStartups and then calls showFollowsStartups, which rebuilds panelParent from scratch. At
 * most two rows of maxItemCount tiles are drawn. Once there are eight or more startups, the eighth
 * slot becomes a "more" tile that opens RoleDetailActivity.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.RoleDetailActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.incubator.StartupImageView;
import com.solnovio.financing.view.startup.IStartupDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 同机构的投资案例
 */
public class InvestorOrgsStartup extends FrameLayout implements IStartupDetailItem {

    private LinearLayout panelParent;

    private Startup startup;

    /**
     * Rebuilt on every setStartup call: it is cleared, then filled with one entry per matching
     * role, in the order getRoleByType returns them.
     */
    public List<Startup> followStartups = new ArrayList<>();

    /**
     * Tiles per row. It also divides the screen width to size each tile, and with the two-row cap
     * it sets how many tiles can show.
     */
    public int maxItemCount = 4;

    public InvestorOrgsStartup(Context context) {
        super(context);
        init();
    }

    public InvestorOrgsStartup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorOrgsStartup(Context context, AttributeSet attrs, int defStyle) {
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

    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;

        if (ViewUtils.densityDpi() <= 240) {
            maxItemCount = 4;
        } else {
            maxItemCount = 4;
        }

        List<Startup> startups = new ArrayList<>();

        // Cleared first so that a repeated call replaces the previous list instead of adding to
        // it.
        followStartups.clear();

        // 获取投资人和孵化器的Role
        startups.clear();
        // A startup with no roles leaves the list empty, and the grid then shows a single empty
        // row.
        if (startup.roles != null) {
            List<Role> roles = startup.getRoleByType(Const.RoleType.Investor, Const.RoleType.Incubator);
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
        // Rows from an earlier call are removed so the grid never doubles up.
        panelParent.removeAllViews();
        // The row count is size / maxItemCount + 1, capped at 2. With 3 startups that gives 1 row,
        // with 4 it gives 2 rows and the second stays empty, and with 9 it gives 3, capped to 2.
        int line = (followStartups.size() / maxItemCount) + 1;
        List<LinearLayout> listLayout = new ArrayList<>();
        // 先生成基础的LinearLayout
        if (line > 2) {
            line = 2;
        }
        for (int i = 0; i < line; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setPadding(15, 0, 15, 0);
            listLayout.add(layout);
            panelParent.addView(listLayout.get(i));
        }

        // Tile width in pixels. For example, a 1080-pixel screen gives 1080 / 4 - 5 = 265.
        int width = ViewUtils.getScreenWidth() / maxItemCount - 5;
        if (followStartups != null && followStartups.size() > 0) {
            for (int i = 0; i < line; i++) {
                for (int j = 0; j < maxItemCount; j++) {
                    // Only indexes below min(size, 8) get a tile, so at most 8 tiles are placed
                    // and trailing slots stay empty when there are fewer startups.
                    if (maxItemCount*i+j < Math.min(followStartups.size(), 8)) {
                        // Index 7 is reached only when there are 8 or more startups; that last
                        // slot shows a "more" tile instead of the eighth startup.
                        if (maxItemCount*i+j == 7) {
                            StartupImageView itemView = new StartupImageView(getContext(), width);
                            listLayout.get(i).addView(itemView);
                            itemView.showAsMoreStyle();
                            itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), RoleDetailActivity.class);
                                    intent.putExtra("title", "投资案例");
                                    // Here startup is the field, not a grid item. The description
                                    // carries a literal {{count}} token, and the roles extra is
                                    // the JSON of the Investor-type roles only.
                                    intent.putExtra("roleDesc", startup.name + "共{{count}}个投资案例");
                                    intent.putExtra("showRolePart", "startup");
                                    intent.putExtra("roles", GSONUtil.getGsonInstence().toJson(startup.getRoleByType(Const.RoleType.Investor)));
                                    getContext().startActivity(intent);
                                }
                            });
                        } else {
                            // This local variable shadows the startup field only inside this
                            // branch.
                            Startup startup = followStartups.get(maxItemCount*i+j);
                            StartupImageView itemView = new StartupImageView(getContext(), width);
                            itemView.setStartup(startup);
                            listLayout.get(i).addView(itemView);
                        }
                    }
                }
            }
        }
    }
}
