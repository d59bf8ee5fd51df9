/* Stand-in for the RongCloud IM kit (io.rong.imkit.model.UIMessage): a row of the message list. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message.getReceivedStatus();
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    /** upload progress in percent; the relay takes a message in one request */
    public int getProgress() {
        // Progress is only 0 while SENDING and 100 otherwise, unlike the kit, which reports real
        // upload progress in between.
        return message.getSentStatus() == Message.SentStatus.SENDING ? 0 : 100;
    }

    public Message.SentStatus getSentStatus() {
        return message.getSentStatus();
    }

    public String getExtra() {
        return message.getExtra();
    }

    public void setExtra(String extra) {
        message.setExtra(extra);
    }
}
