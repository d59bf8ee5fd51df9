/* Stand-in for the RongCloud IM kit (io.rong.imkit.model.Event): events posted on RongContext.getEventBus(). */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class Event {

    /** the unread count of a conversation changed */
    public static class ConversationUnreadEvent {
        public final Conversation.ConversationType type;
        public final String targetId;

        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    /** a voice message was listened to */
    public static class MessageListenedEvent {
        public final Conversation.ConversationType type;
        public final String targetId;
        public final int messageId;

        public MessageListenedEvent(Conversation.ConversationType type, String targetId, int messageId) {
            this.type = type;
            this.targetId = targetId;
            this.messageId = messageId;
        }
    }
}
