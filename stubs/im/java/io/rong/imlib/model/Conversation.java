/* Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Conversation): one conversation of the local store. */
package io.rong.imlib.model;

public class Conversation {

    /** The value is the category_id stored in RCT_CONVERSATION and RCT_MESSAGE. */
    public enum ConversationType {
        PRIVATE(1), DISCUSSION(2), GROUP(3), SYSTEM(6);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name().toLowerCase();
        }

        public static ConversationType fromValue(int value) {
            for (ConversationType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return PRIVATE;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private boolean isTop;
    private int unreadMessageCount;
    private Message latestMessage;
    private long lastTime;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    /**
     * Unlike the SDK class, which is filled through setters, this stub takes every field here and
     * has no setters; lastTime is raised to the latest message's sent time, so 100 with a message
     * sent at 250 gives 250.
     */
    public Conversation(ConversationType type, String targetId, boolean isTop, int unread, Message latest, long lastTime) {
        this(type, targetId);
        this.isTop = isTop;
        this.unreadMessageCount = unread;
        this.latestMessage = latest;
        this.lastTime = latest != null ? Math.max(lastTime, latest.getSentTime()) : lastTime;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isTop() {
        return isTop;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    /** time of the latest message, or when the conversation was last touched */
    public long getSentTime() {
        return lastTime;
    }
}
