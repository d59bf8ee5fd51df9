/* Stand-in for the RongCloud IM kit (io.rong.imkit.fragment.MessageListFragment): the messages of one conversation,
 * each drawn by the renderer registered for its content class, received ones on the left and sent ones on the
 * right with the sender's portrait; clicks go to the app's ConversationBehaviorListener, else to the renderer.
 * Showing it marks the conversation read. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MessageListFragment extends Fragment implements RongContext.EventBus.OnEventListener {
    /** android.os.Message.what of handleMessage: reload the list */
    private static final int REFRESH = 9;
    private static final int MAX_MESSAGES = 500;

    private final List<UIMessage> mItems = new ArrayList<>();
    private Conversation.ConversationType mType;
    private String mTargetId;
    private BaseAdapter mAdapter;

    /** the row views of one message: the portrait and the renderer's view */
    private static class Row {
        IContainerItemProvider.MessageProvider provider;
        LinearLayout root;
        TextView portrait;
        View body;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getArguments().getParcelable("uri");
        mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setDivider(null);
        list.setBackgroundColor(0xffebebeb);
        list.setStackFromBottom(true);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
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
                return mItems.get(position).getMessageId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UIMessage message = mItems.get(position);
                IContainerItemProvider.MessageProvider provider = RongContext.getInstance()
                        .getMessageTemplate(message.getMessage().getContent().getClass());
                Row row = convertView == null ? null : (Row) convertView.getTag();
                if (row == null || row.provider != provider) {
                    row = newRow(parent.getContext(), provider);
                }
                bind(row, position, message);
                return row.root;
            }
        };
        list.setAdapter(mAdapter);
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
        // a listened voice row has already updated itself
        if (!(event instanceof Event.MessageListenedEvent)) {
            refresh();
        }
    }

    public boolean handleMessage(android.os.Message msg) {
        if (msg.what == REFRESH) {
            refresh();
            return true;
        }
        return false;
    }

    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        // This stub loads at most the latest 500 messages in one call and reloads the whole list
        // on every event. The kit loads history page by page as the user scrolls up.
        client.getLatestMessages(mType, mTargetId, MAX_MESSAGES, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                mItems.clear();
                for (Message m : messages) {
                    if (RongContext.getInstance().getMessageTemplate(m.getContent().getClass()) != null) {
                        mItems.add(new UIMessage(m));
                    }
                }
                Collections.reverse(mItems);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        client.clearMessagesUnreadStatus(mType, mTargetId, null);
    }

    private static Row newRow(Context context, IContainerItemProvider.MessageProvider provider) {
        float dp = context.getResources().getDisplayMetrics().density;
        Row row = new Row();
        row.provider = provider;
        row.root = new LinearLayout(context);
        row.root.setPadding((int) (8 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
        row.root.setTag(row);
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null && tag.centerInHorizontal()) {
            row.root.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            row.portrait = new TextView(context);
            row.portrait.setGravity(Gravity.CENTER);
            row.portrait.setTextColor(Color.WHITE);
            row.portrait.setBackgroundColor(0xff7fa7d6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
            lp.setMargins((int) (4 * dp), 0, (int) (4 * dp), 0);
            row.root.addView(row.portrait, lp);
        }
        row.body = provider.newView(context, row.root);
        if (row.body == null) {
            row.body = new View(context);
        }
        // sent rows are laid out right to left; the renderer's own view keeps left to right
        row.body.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        row.root.addView(row.body);
        return row;
    }

    @SuppressWarnings("unchecked")
    private void bind(final Row row, final int position, final UIMessage message) {
        final Context context = getActivity();
        final Message m = message.getMessage();
        final RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
        if (row.portrait != null) {
            row.root.setLayoutDirection(m.getMessageDirection() == Message.MessageDirection.SEND
                    ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            row.root.setGravity(Gravity.START);
            final UserInfo user = RongContext.getInstance().getUserInfo(m.getSenderUserId());
            String name = user != null && user.getName() != null && !user.getName().isEmpty() ? user.getName() : m.getSenderUserId();
            // In this stub the portrait is the first character of the sender's name, or of the
            // sender ID when there is no name, on a coloured square. The kit shows the image from
            // the user's portrait URI.
            row.portrait.setText(name == null ? "" : name.substring(0, Math.min(1, name.length())));
            // This stub sets only a click on the portrait. It never calls onUserPortraitLongClick
            // or onMessageLinkClick, which the kit calls on a long press of the portrait and on a
            // tapped link.
            row.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && user != null) {
                        listener.onUserPortraitClick(context, m.getConversationType(), user);
                    }
                }
            });
        }
        row.provider.bindView(row.body, position, m.getContent(), message);
        row.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || !listener.onMessageClick(context, v, m)) {
                    row.provider.onItemClick(v, position, m.getContent(), message);
                }
            }
        });
        row.body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null || !listener.onMessageLongClick(context, v, m)) {
                    row.provider.onItemLongClick(v, position, m.getContent(), message);
                }
                return true;
            }
        });
    }
}
