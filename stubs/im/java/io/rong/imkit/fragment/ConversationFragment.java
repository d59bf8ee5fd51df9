/* Stand-in for the RongCloud IM kit (io.rong.imkit.fragment.ConversationFragment): one conversation, given by
 * rong://<package>/conversation/<type>?targetId=.. : a MessageListFragment child above an input bar (text box, send
 * button, "+" opening the panel of the input extensions registered for the conversation type). */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment {
    /** the container of the MessageListFragment */
    private static final int LIST_ID = 0x00f0f001;

    /** the extension whose activity is running */
    private InputProvider mPending;

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        float dp = context.getResources().getDisplayMetrics().density;
        Uri uri = getArguments().getParcelable("uri");
        final Conversation conversation = new Conversation(
                Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US)), uri.getQueryParameter("targetId"));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout list = new FrameLayout(context);
        list.setId(LIST_ID);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // This stub's input bar has only a text box, a send button and the "+" panel. The kit's
        // input bar also offers voice and emoji input.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button plus = new Button(context);
        plus.setText("+");
        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(plus, new LinearLayout.LayoutParams((int) (48 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);

        final LinearLayout panel = new LinearLayout(context);
        panel.setVisibility(View.GONE);
        for (final InputProvider.ExtendProvider provider : RongContext.getInstance().getExtendProviders(conversation.getConversationType())) {
            provider.onAttached(this, conversation);
            TextView item = new TextView(context);
            item.setText(provider.obtainPluginTitle(context));
            item.setGravity(Gravity.CENTER);
            item.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp));
            Drawable icon = provider.obtainPluginDrawable(context);
            if (icon != null) {
                icon.setBounds(0, 0, (int) (48 * dp), (int) (48 * dp));
                item.setCompoundDrawables(null, icon, null, null);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPending = provider;
                    provider.onPluginClick(v);
                }
            });
            panel.addView(item);
        }
        root.addView(panel);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0) {
                    RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(),
                            conversation.getTargetId(), TextMessage.obtain(text), text, null, null);
                    input.setText("");
                }
            }
        });

        if (getChildFragmentManager().findFragmentById(LIST_ID) == null) {
            MessageListFragment messages = new MessageListFragment();
            messages.setArguments(new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction().add(LIST_ID, messages).commit();
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPending != null) {
            mPending.onActivityResult(requestCode, resultCode, data);
        }
    }
}
