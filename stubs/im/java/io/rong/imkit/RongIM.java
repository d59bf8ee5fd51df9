/* Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM): the kit's entry point. RongIM.init(context) must run
 * once (in Application.onCreate) before any other call. */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Each returns true when it handled the event, false for the kit's default. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Each returns true when it handled the event; an unhandled click opens the conversation. */
    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public interface OnSendMessageListener {
        /** called before each send; the returned message is sent (null cancels) */
        Message onSend(Message message);

        /** called after the send; errorCode is null on success */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /** the number of unread received messages, after every change */
        void onMessageIncreased(int count);
    }

    public enum SentMessageErrorCode {
        UNKNOWN
    }

    private static RongIM sInstance;

    public static void init(Context context) {
        RongIMClient.init(context);
        RongContext.init(context);
        sInstance = new RongIM();
    }

    /** null until init */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().mUserInfoProvider = provider;
        RongContext.getInstance().mCacheUserInfo = isCacheUserInfo;
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    /** The app's listener returns true when it handled the message itself, else the kit may show a notice. */
    public static void setOnReceiveMessageListener(final RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (listener.onReceived(message, left)) {
                    return true;
                }
                RongContext.getInstance().notifyInBackground(message);
                return false;
            }
        });
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().mConversationListBehaviorListener = listener;
    }

    public void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().mConversationBehaviorListener = listener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        RongContext.getInstance().mSendMessageListener = listener;
    }

    /** Reports the unread count of conversations of these types now and whenever it may have changed. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        RongContext.getInstance().setUnreadCountListener(listener, types);
    }

    /** the "+" panel of the conversations of this type */
    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        RongContext.getInstance().setExtendProviders(type, providers);
    }

    public RongIMClientWrapper getRongIMClient() {
        return RongIMClientWrapper.getInstance();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().refreshUserInfo(userInfo);
    }

    /** Opens rong://<package>/conversation/private?targetId=..&title=.. (the app's chat activity). */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
