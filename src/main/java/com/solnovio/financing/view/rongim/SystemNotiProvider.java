/*
 * Registers, through @ProviderTag, a RongIM item provider for SystemNotiMsgBody messages. The
 * conversation summary is the notification title, and the item view is a plain TextView.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.model.message.SystemNotiMsgBody;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = SystemNotiMsgBody.class)
public class SystemNotiProvider extends IContainerItemProvider.MessageProvider<SystemNotiMsgBody> {
    @Override
    public void bindView(View v, int position, SystemNotiMsgBody content, UIMessage message) {

    }

    @Override
    public Spannable getContentSummary(SystemNotiMsgBody data) {
        // A null or empty title becomes an empty string, so the summary is never built from null.
        // data.notification itself must not be null, because its title is read without a check.
        return new SpannableString(!TextUtils.isEmpty(data.notification.title) ? data.notification.title : "");
    }

    @Override
    public void onItemClick(View view, int position, SystemNotiMsgBody content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, SystemNotiMsgBody content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // No layout is inflated and no holder is kept, so a bare TextView is the whole item view.
        return new TextView(context);
    }
}
