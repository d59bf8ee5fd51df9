/*
 * Shows funded startups and their timeline in the shared topic layout. `setTopicStartupSucceeds`
 * sets the title and description and rebuilds the item row from entries that have a startup,
 * capped at `MAX_ITEMS`. It then joins the timeline into one multi-line text in the note view,
 * hiding the note when that text is empty.
 */
package com.solnovio.financing.view.startup.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.StartupSucceed;
import com.solnovio.financing.model.topic.TopicStartupSucceeds;
import com.solnovio.financing.view.investor.StartupPhotoNameView;

/**
 * Topic page of type 2: title, description, up to four successfully funded startups and the
 * topic's timeline, one "time  note" line per entry.
 */
public class StartupListItemTopicSucceedsView extends FrameLayout {

    /**
     * The cap counts tiles actually added.
     */
    private static final int MAX_ITEMS = 4;

    private TextView lbTitle;
    private TextView lbDesc;
    private LinearLayout panelItems;
    private TextView lbNote;

    public StartupListItemTopicSucceedsView(Context context) {
        super(context);
        init();
    }

    public StartupListItemTopicSucceedsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_list_item_topic_view, this);
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        lbDesc = (TextView) findViewById(R.id.lbDesc);
        panelItems = (LinearLayout) findViewById(R.id.panelItems);
        lbNote = (TextView) findViewById(R.id.lbNote);
    }

    public void setTopicStartupSucceeds(TopicStartupSucceeds topicStartupSucceeds) {
        lbTitle.setText(topicStartupSucceeds.name);
        lbDesc.setText(topicStartupSucceeds.desc);
        // Old tiles are removed first; a null data list leaves the row empty.
        panelItems.removeAllViews();
        if (topicStartupSucceeds.data != null) {
            for (StartupSucceed succeed : topicStartupSucceeds.data) {
                if (panelItems.getChildCount() >= MAX_ITEMS) break;
                // A null entry or an entry without a startup is skipped without taking one of the
                // four slots.
                if (succeed == null || succeed.startup == null) continue;
                StartupPhotoNameView itemView = new StartupPhotoNameView(getContext());
                panelItems.addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                itemView.setStartup(succeed.startup);
            }
        }
        StringBuilder sb = new StringBuilder();
        if (topicStartupSucceeds.timeline != null) {
            for (TopicStartupSucceeds.TimeLine line : topicStartupSucceeds.timeline) {
                // A newline is added only between entries, so the text has no leading or trailing
                // blank line.
                if (sb.length() > 0) sb.append('\n');
                // Each line is the time, two spaces, then the note, with null parts as empty text.
                // For example, time "Q1" and note "A round" give "Q1  A round". An entry with both
                // parts null still adds the two spaces.
                sb.append(line.time == null ? "" : line.time).append("  ").append(line.note == null ? "" : line.note);
            }
        }
        lbNote.setText(sb.toString());
        // The note hides only when the built text is empty, which happens when the timeline is
        // null or has no entries.
        lbNote.setVisibility(sb.length() == 0 ? GONE : VISIBLE);
    }
}
