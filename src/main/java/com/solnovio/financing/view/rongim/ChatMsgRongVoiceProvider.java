/*
 * Lets the IM library's own `VoiceMessage` rows look and behave like the app's voice messages.
 * Each callback converts the message into a `VoiceMsgBody` and passes it to one
 * `ChatMsgVoiceProvider`, which builds the row view, binds it, writes the summary and handles
 * taps. Long presses do nothing.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.model.message.VoiceMsgBody;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.VoiceMessage;

/**
 * 渲染融云自带的语音消息 (VoiceMessage) like the app's own voice messages: drawn and played by ChatMsgVoiceProvider.
 */
@ProviderTag(messageContent = VoiceMessage.class)
public class ChatMsgRongVoiceProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {

    /**
     * One delegate serves every row this provider renders. It keeps no state here beyond what the
     * delegate itself holds.
     */
    private final ChatMsgVoiceProvider mVoiceProvider = new ChatMsgVoiceProvider();

    /**
     * The context is not used; views are created from the context passed to `newView`.
     */
    public ChatMsgRongVoiceProvider(Context context) {
    }

    /** The clip's file plays; its uri serves as local path and url. */
    private static VoiceMsgBody toVoiceMsgBody(VoiceMessage voice) {
        VoiceMsgBody body = new VoiceMsgBody();
        // A null uri gives a null url and a null local path. The duration is stored as text, so 7
        // becomes "7".
        body.url = voice.getUri() == null ? null : voice.getUri().toString();
        body.localPath = body.url;
        body.duration = String.valueOf(voice.getDuration());
        body.extra = voice.getExtra();
        return body;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        return mVoiceProvider.newView(context, group);
    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        // A new body is built on every bind, summary and click; nothing is cached between calls.
        mVoiceProvider.bindView(v, position, toVoiceMsgBody(content), message);
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return mVoiceProvider.getContentSummary(toVoiceMsgBody(data));
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        mVoiceProvider.onItemClick(view, position, toVoiceMsgBody(content), message);
    }

    @Override
    public void onItemLongClick(View view, int position, VoiceMessage content, UIMessage message) {
    }
}
