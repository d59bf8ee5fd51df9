/* Stand-in for the RongCloud IM kit (io.rong.imkit.fragment.ConversationListFragment): lists the conversations of
 * the local store (pinned first, then the latest), each with the target's name from the app's UserInfoProvider,
 * the preview of its latest message from the registered renderer, the time and the unread count. A click goes to
 * the app's ConversationListBehaviorListener, else opens the conversation. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationListFragment extends Fragment implements RongContext.EventBus.OnEventListener {
    private final List<Conversation> mItems = new ArrayList<>();
    private BaseAdapter mAdapter;

    /**
     * rong://<package>/conversationlist?private=false&... . The relay carries private conversations only, and those
     * are listed one by one, so no type is merged into one entry.
     */
    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(Color.WHITE);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : newRow(parent.getContext());
                bind((TextView[]) row.getTag(), mItems.get(position));
                row.setBackgroundColor(mItems.get(position).isTop() ? 0xfff0f0f0 : Color.WHITE);
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = new UIConversation(mItems.get(position));
                RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
                if (l == null || !l.onConversationClick(getActivity(), view, conversation)) {
                    UserInfo user = RongContext.getInstance().getUserInfo(conversation.getConversationTargetId());
                    // With no listener, or when the listener returns false, this stub always opens
                    // a private chat, whatever the conversation's type. The kit opens the
                    // conversation with its own type.
                    RongIM.getInstance().startPrivateChat(getActivity(), conversation.getConversationTargetId(),
                            user != null ? user.getName() : null);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
                return l != null && l.onConversationLongClick(getActivity(), view, new UIConversation(mItems.get(position)));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongContext.getInstance().getEventBus().register(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongContext.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onEvent(Object event) {
        refresh();
    }

    private void refresh() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                mItems.clear();
                mItems.addAll(conversations);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    /** name, time, preview, unread count */
    private static View newRow(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        TextView[] views = new TextView[4];
        for (int i = 0; i < 4; i++) {
            views[i] = new TextView(context);
            views[i].setSingleLine(true);
            views[i].setEllipsize(TextUtils.TruncateAt.END);
            views[i].setTextSize(i == 0 ? 16 : i == 2 ? 14 : 12);
            views[i].setTextColor(i == 0 ? Color.BLACK : i == 3 ? Color.WHITE : Color.GRAY);
        }
        views[3].setBackgroundColor(0xffe64340);
        views[3].setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
        for (int line = 0; line < 2; line++) {
            LinearLayout l = new LinearLayout(context);
            l.addView(views[line * 2], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            l.addView(views[line * 2 + 1]);
            row.addView(l);
        }
        row.setTag(views);
        return row;
    }

    private static void bind(TextView[] views, Conversation conversation) {
        RongContext context = RongContext.getInstance();
        UserInfo user = context.getUserInfo(conversation.getTargetId());
        views[0].setText(user != null && user.getName() != null ? user.getName() : conversation.getTargetId());
        long time = conversation.getSentTime();
        views[1].setText(time <= 0 ? "" : new SimpleDateFormat(DateUtils.isToday(time) ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(time)));
        Message latest = conversation.getLatestMessage();
        IContainerItemProvider.MessageProvider provider = latest == null ? null : context.getMessageTemplate(latest.getContent().getClass());
        CharSequence summary = provider == null ? null : provider.getContentSummary(latest.getContent());
        views[2].setText(summary != null ? summary : "");
        views[3].setText(String.valueOf(conversation.getUnreadMessageCount()));
        views[3].setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
