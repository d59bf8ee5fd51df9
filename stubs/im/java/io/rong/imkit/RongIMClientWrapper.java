/* Stand-in for the RongCloud IM kit (io.rong.imkit.RongIMClientWrapper): the kit's face of the IM client; its sends
 * go through the app's OnSendMessageListener. */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClientWrapper {
    private static final RongIMClientWrapper sInstance = new RongIMClientWrapper();

    public static RongIMClientWrapper getInstance() {
        return sInstance;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, status, null);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus status) {
        RongIMClient.getInstance().setMessageSentStatus(messageId, status, null);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, callback);
    }

    /**
     * Sends a message from the current user: OnSendMessageListener.onSend first, then the store and the relay, then
     * onSent. sentCallback hears the relay's answer, storedCallback the local copy.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                               final RongIMClient.ResultCallback<Message> sentCallback,
                               RongIMClient.ResultCallback<Message> storedCallback) {
        Message message = RongIMClient.getInstance().obtainMessage(type, targetId, content);
        final RongIM.OnSendMessageListener listener = RongContext.getInstance().mSendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
        }
        if (message == null) {
            return null;
        }
        final Message sending = message;
        return RongIMClient.getInstance().sendMessage(sending, pushContent, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message m) {
                if (listener != null) {
                    listener.onSent(m, null);
                }
                if (sentCallback != null) {
                    sentCallback.onSuccess(m);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (listener != null) {
                    // Whatever ErrorCode the relay gives, this stub passes UNKNOWN to onSent,
                    // unlike the kit, whose SentMessageErrorCode has specific values such as
                    // REJECTED_BY_BLACKLIST or NOT_IN_GROUP.
                    listener.onSent(sending, RongIM.SentMessageErrorCode.UNKNOWN);
                }
                if (sentCallback != null) {
                    sentCallback.onError(e);
                }
            }
        }, storedCallback);
    }
}
