/*
 * Renders link messages: newView creates a ChatMsgLinkView, and bindView passes each LinkMsgBody
 * to its setMessage. The ELink and FLink providers extend this class without changes of their own.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.model.message.LinkMsgBody;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Binds LinkMsgBody content; subclasses carry their own tag to reuse the same logic for their
 * message types.
 */
@ProviderTag(messageContent = LinkMsgBody.class)
public class ChatMsgLinkProvider extends IContainerItemProvider.MessageProvider<LinkMsgBody> {
	public static final String TAG = "ChatMsgInRequestReferView";
	
    @Override
    public void bindView(View v, int position, LinkMsgBody content, UIMessage data) {
    	// Works only on views from newView; any other view throws ClassCastException.
    	ChatMsgLinkView contentView = (ChatMsgLinkView) v;
    	contentView.setMessage(v, position, content, data);
    }

    @Override
    public Spannable getContentSummary(LinkMsgBody data) {
        // A null or empty title yields an empty summary.
        return new SpannableString(TextUtils.isEmpty(data.title) ? "" : data.title);
    }

    @Override
    public void onItemClick(View view, int position, LinkMsgBody content, UIMessage message) {
        
    }

    @Override
    public void onItemLongClick(View view, int position, LinkMsgBody content, UIMessage message) {
        
    }

    @Override
    public View newView(Context context, ViewGroup group) {
    	View mMsgBodyView = new ChatMsgLinkView(context);
        return mMsgBodyView;
    }
    
}
