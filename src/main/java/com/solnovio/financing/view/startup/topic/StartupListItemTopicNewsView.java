/*
 * Shows a list of startups in the shared topic layout. `init` hides the note, which this page
 * never uses. `setTopicStartups` sets the title and description and rebuilds the item row with
 * equal-width `StartupPhotoNameView` tiles, capped at `MAX_ITEMS`.
 */
package com.solnovio.financing.view.startup.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.topic.TopicStartups;
import com.solnovio.financing.view.investor.StartupPhotoNameView;

/**
 * Topic page of type 1: title, description and up to four of the topic's startups, each opening
 * its detail screen.
 */
public class StartupListItemTopicNewsView extends FrameLayout {

    /**
     * The cap counts tiles actually added, not list positions.
     */
    private static final int MAX_ITEMS = 4;

    private TextView lbTitle;
    private TextView lbDesc;
    private LinearLayout panelItems;

    public StartupListItemTopicNewsView(Context context) {
        super(context);
        init();
    }

    public StartupListItemTopicNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_list_item_topic_view, this);
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        lbDesc = (TextView) findViewById(R.id.lbDesc);
        panelItems = (LinearLayout) findViewById(R.id.panelItems);
        // The note is hidden once here, and no later call shows it.
        findViewById(R.id.lbNote).setVisibility(GONE);
    }

    public void setTopicStartups(TopicStartups topicStartups) {
        lbTitle.setText(topicStartups.name);
        lbDesc.setText(topicStartups.desc);
        panelItems.removeAllViews();
        // A null list leaves the item row empty, while the title and description are still set.
        if (topicStartups.data == null) return;
        for (Startup startup : topicStartups.data) {
            // Null entries are skipped without using a slot. For example, [A, null, B, C, D, E]
            // shows A, B, C and D.
            if (panelItems.getChildCount() >= MAX_ITEMS) break;
            if (startup == null) continue;
            StartupPhotoNameView itemView = new StartupPhotoNameView(getContext());
            // A width of 0 with weight 1 shares the row evenly, so fewer than four tiles each grow
            // wider.
            panelItems.addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            itemView.setStartup(startup);
        }
    }
}
