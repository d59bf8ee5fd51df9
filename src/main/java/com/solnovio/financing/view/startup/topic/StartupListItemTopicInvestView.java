/*
 * Shows one invest event in the shared topic layout. `setTopicInvestEvent` sets the title and
 * description and rebuilds the item row. The row gets a `UserPhotoNameView` for the investor and a
 * `StartupPhotoNameView` for the startup, each added only when present. It then shows the note, or
 * hides it when empty.
 */
package com.solnovio.financing.view.startup.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.topic.TopicInvestEvent;
import com.solnovio.financing.view.investor.StartupPhotoNameView;
import com.solnovio.financing.view.startup.UserPhotoNameView;

/**
 * Topic page of type 3: an invest event, showing the investor, the startup invested in and the
 * event's note.
 */
public class StartupListItemTopicInvestView extends FrameLayout {

    private TextView lbTitle;
    private TextView lbDesc;
    private LinearLayout panelItems;
    private TextView lbNote;

    public StartupListItemTopicInvestView(Context context) {
        super(context);
        init();
    }

    public StartupListItemTopicInvestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This layout is shared with the other topic views; this view uses all four of its parts.
        LayoutInflater.from(getContext()).inflate(R.layout.startup_list_item_topic_view, this);
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        lbDesc = (TextView) findViewById(R.id.lbDesc);
        panelItems = (LinearLayout) findViewById(R.id.panelItems);
        lbNote = (TextView) findViewById(R.id.lbNote);
    }

    public void setTopicInvestEvent(TopicInvestEvent topicInvestEvent) {
        lbTitle.setText(topicInvestEvent.name);
        lbDesc.setText(topicInvestEvent.desc);
        // Items from an earlier bind are removed first, so rebinding does not stack them.
        panelItems.removeAllViews();
        if (topicInvestEvent.user != null) {
            UserPhotoNameView userView = new UserPhotoNameView(getContext());
            // A width of 0 with weight 1 splits the row equally among the items present. If only
            // one of the user or startup exists, it takes the full width.
            panelItems.addView(userView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            userView.setUser(topicInvestEvent.user);
        }
        if (topicInvestEvent.startup != null) {
            StartupPhotoNameView startupView = new StartupPhotoNameView(getContext());
            panelItems.addView(startupView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            startupView.setStartup(topicInvestEvent.startup);
        }
        // The note text is set even when it is empty. It is then hidden when null or empty, so no
        // blank gap remains.
        lbNote.setText(topicInvestEvent.note);
        lbNote.setVisibility(TextUtils.isEmpty(topicInvestEvent.note) ? GONE : VISIBLE);
    }
}
