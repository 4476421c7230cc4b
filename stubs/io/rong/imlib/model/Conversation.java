// Stand-in for the RongCloud IM conversation model (io.rong.imlib.model.Conversation), which no
// registry serves: one conversation with a target, kept in memory by the stand-in RongIMClient.
package io.rong.imlib.model;

public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;
    private String senderUserId;
    private int unreadMessageCount;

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

    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, SYSTEM;

        /**
         * Lower-case name, as used in the conversation URI path ("private").
         */
        public String getName() {
            return name().toLowerCase();
        }
    }
}
