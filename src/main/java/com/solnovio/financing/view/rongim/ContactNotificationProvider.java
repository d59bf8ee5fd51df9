/*
 * Registers a provider for ContactNotiMsgBody that renders nothing: newView returns null, bindView
 * and both click callbacks are empty, and the content summary is null.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.model.message.ContactNotiMsgBody;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ContactNotiMsgBody.class)
public class ContactNotificationProvider extends IContainerItemProvider.MessageProvider<ContactNotiMsgBody> {

    @Override
    public void bindView(View view, int i, ContactNotiMsgBody contactNotiMsgBody, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(ContactNotiMsgBody contactNotiMsgBody) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, ContactNotiMsgBody contactNotiMsgBody, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, ContactNotiMsgBody contactNotiMsgBody, UIMessage uiMessage) {

    }

    /**
     * Returns null, so no view is built for this message type here.
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return null;
    }
}
