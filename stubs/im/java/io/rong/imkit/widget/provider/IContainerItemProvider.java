/* Stand-in for the RongCloud IM kit (io.rong.imkit.widget.provider.IContainerItemProvider): renderers of list rows. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    /** Renders one message content type (named by the subclass's @ProviderTag) in a conversation. */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public MessageProvider() {
        }

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** the conversation list's one-line preview; may be null */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, T content, UIMessage message);
    }
}
