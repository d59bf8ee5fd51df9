/*
 * Shows how the viewer is connected to a startup. `setStartup` reads the startup's degree to pick
 * the badge style and text, or to hide the badge, and then shows the relation text. `setvTopLine`
 * only toggles the separator above the row.
 */
package com.solnovio.financing.view.relation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.view.startup.IStartupDetailItem;

/**
 * Row of the startup detail screen telling how the viewer is connected to the startup: a
 * "1度"/"2度" badge and the relation text. The owner decides its visibility.
 */
public class StartupRelationView extends FrameLayout implements IStartupDetailItem {

    private TextView vRelation;
    private TextView lbRelation;
    private View vTopLine;

    public StartupRelationView(Context context) {
        super(context);
        init();
    }

    public StartupRelationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating into this view makes the layout's views children of this `FrameLayout`, so the
        // `findViewById` lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.startup_relation_view, this);
        vRelation = (TextView) findViewById(R.id.vRelation);
        lbRelation = (TextView) findViewById(R.id.lbRelation);
        vTopLine = findViewById(R.id.vTopLine);
    }

    /**
     * Shows the line separating this row from the view above it.
     */
    public void setvTopLine(boolean show) {
        vTopLine.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setStartup(Startup startup) {
        // `degree` is checked for null before it is compared, so the comparison never unboxes a
        // null. Degree 1 gets `relation_1_bg` with "1度", and degree 2 gets `relation_2_bg` with
        // "2度". Any other value, such as null, 0 or 3, hides the badge.
        if (startup.degree != null && startup.degree == 1) {
            vRelation.setBackgroundResource(R.drawable.relation_1_bg);
            vRelation.setText("1度");
            vRelation.setVisibility(VISIBLE);
        } else if (startup.degree != null && startup.degree == 2) {
            vRelation.setBackgroundResource(R.drawable.relation_2_bg);
            vRelation.setText("2度");
            vRelation.setVisibility(VISIBLE);
        } else {
            vRelation.setVisibility(GONE);
        }
        // A null relation becomes empty text, so a rebound row does not keep the previous
        // startup's relation.
        lbRelation.setText(startup.relation == null ? "" : startup.relation);
    }
}
