// Stand-in for the RongCloud IM conversation model (io.rong.imlib.model.Conversation), which no
// registry serves: one conversation with a target and its messages, kept in memory by the
// stand-in RongIMClient.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;
    private String senderUserId;
    private int unreadMessageCount;
    final List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * Sender of the latest message, or null while the conversation has none.
     */
    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /** The messages kept, oldest first (a copy). */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Keeps a message as the latest of the conversation. */
    public void addMessage(Message message) {
        messages.add(message);
        senderUserId = message.getSenderUserId();
    }

    public void clearMessages() {
        messages.clear();
        unreadMessageCount = 0;
        senderUserId = null;
    }

    public enum ConversationType {
        /**
         * Only four types here, unlike RongCloud's enum, which also has chat room, customer
         * service and public service types.
         */
        PRIVATE, GROUP, DISCUSSION, SYSTEM;

        /**
         * Lower-case name, as used in the conversation URI path ("private").
         */
        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);

        private final int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
