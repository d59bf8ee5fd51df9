/* Stand-in for the RongCloud IM kit (io.rong.imkit.widget.provider.InputProvider): entries of a conversation's
 * input "+" panel. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {
    private final RongContext mContext;
    private Fragment mFragment;
    private Conversation mConversation;

    public InputProvider(RongContext context) {
        mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    /** Called by the ConversationFragment that shows this provider. */
    public void onAttached(Fragment fragment, Conversation conversation) {
        mFragment = fragment;
        mConversation = conversation;
    }

    public Conversation getCurrentConversation() {
        return mConversation;
    }

    /** The result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mFragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
