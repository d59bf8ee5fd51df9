/*
 * Builds the milestone list of a startup detail screen. `setStartup` clears the panel and inflates
 * one row per milestone. The row shows the formatted month, the name of the milestone type when
 * the type code is known, and the event text. Rows whose milestone has a link also show the link
 * marker and open the link in `WebViewActivity` when tapped.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.model.Milestone;
import com.solnovio.financing.model.Startup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Milestone section of the startup detail screen: one row per milestone with its month, kind and
 * event. A row with a link opens it in the in-app browser.
 */
public class StartupMilestoneView extends FrameLayout implements IStartupDetailItem {

    /**
     * Names are looked up as `type - 1`, so entry i names type code i + 1. The order must follow
     * Milestone's type codes, starting at `TYPE_PROJECT`.
     */
    private static final String[] TYPE_NAMES = {"项目进展", "资金进展", "数据进展", "成员进展", "其它"};

    private LinearLayout panelMilestones;
    /**
     * Shows only year and month, separated by a dot, in the device's default time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM");

    public StartupMilestoneView(Context context) {
        super(context);
        init();
    }

    public StartupMilestoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_milestone_view, this);
        panelMilestones = (LinearLayout) findViewById(R.id.panelMilestones);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setStartup(Startup startup) {
        // Old rows are removed first, so binding again does not duplicate them. A null milestone
        // list leaves the section empty.
        panelMilestones.removeAllViews();
        if (startup.milestones == null) return;
        for (final Milestone milestone : startup.milestones) {
            // The panel is passed as parent so the row gets the panel's layout params. With
            // `attachToRoot` false, the row is added explicitly at the end of the loop.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.startup_milestone_item, panelMilestones, false);
            TextView lbTime = (TextView) row.findViewById(R.id.lbTime);
            TextView lbType = (TextView) row.findViewById(R.id.lbType);
            TextView lbEvent = (TextView) row.findViewById(R.id.lbEvent);
            // `time` is read as epoch milliseconds. A null time leaves the month blank.
            lbTime.setText(milestone.time == null ? "" : timeFormat.format(new Date(milestone.time)));
            // The range check keeps the array index in bounds. A null or unknown type hides the
            // type label instead of showing a wrong name.
            boolean knownType = milestone.type != null && milestone.type >= Milestone.TYPE_PROJECT
                    && milestone.type <= Milestone.TYPE_OTHER;
            lbType.setText(knownType ? TYPE_NAMES[milestone.type - 1] : "");
            lbType.setVisibility(knownType ? VISIBLE : GONE);
            lbEvent.setText(milestone.event == null ? "" : milestone.event);
            // A null or empty link leaves the row without a click listener.
            if (!TextUtils.isEmpty(milestone.link)) {
                row.findViewById(R.id.vLink).setVisibility(VISIBLE);
                // `milestone` is final so each row's listener opens that row's own link.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.showWebView(getContext(), "发展历程", milestone.link);
                    }
                });
            }
            panelMilestones.addView(row);
        }
    }
}
