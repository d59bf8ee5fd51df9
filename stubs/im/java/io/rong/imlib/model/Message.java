/* Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Message): a message with its store row data. */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public class Message {

    /** The stored message_direction value: 0 sent by this user, 1 received. */
    public enum MessageDirection {
        SEND, RECEIVE
    }

    /** The value is the stored send_status. */
    public enum SentStatus {
        SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60);

        private final int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SentStatus fromValue(int value) {
            for (SentStatus s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return SENT;
        }
    }

    /** The stored read_status: 0 unread, 1 read, 2 listened to (voice). */
    public static class ReceivedStatus {
        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * In the SDK the flag is a bit set and each test checks one bit; this stub compares sizes
         * instead, so a flag of 4 counts here as both read and listened.
         */
        public boolean isRead() {
            return flag > 0;
        }

        public boolean isListened() {
            return flag >= 2;
        }

        /**
         * This sets the flag to exactly 2 and drops any other bits, where the SDK only adds the
         * listened bit.
         */
        public void setListened() {
            flag = 2;
        }
    }

    private int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageDirection messageDirection;
    private final MessageContent content;
    private final String objectName;
    private final ReceivedStatus receivedStatus;
    private final long receivedTime;
    private SentStatus sentStatus;
    private long sentTime;
    private String extra;
    private String uId;

    public Message(int messageId, Conversation.ConversationType type, String targetId, String senderUserId,
                   MessageDirection direction, MessageContent content, ReceivedStatus receivedStatus,
                   SentStatus sentStatus, long sentTime, long receivedTime, String extra, String uId) {
        this.messageId = messageId;
        this.conversationType = type;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.messageDirection = direction;
        this.content = content;
        this.objectName = content.getClass().getAnnotation(MessageTag.class).value();
        this.receivedStatus = receivedStatus;
        this.sentStatus = sentStatus;
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
        this.extra = extra;
        this.uId = uId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getObjectName() {
        return objectName;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    /** the message-level extra (RCT_MESSAGE.extra_content), not the content's own extra */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** the id the relay gave the message */
    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }
}
