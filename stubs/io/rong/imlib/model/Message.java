// Stand-in for the RongCloud IM message (io.rong.imlib.model.Message), which no registry serves:
// a message body with its sender and send state.
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;
    private final String senderUserId;
    private SentStatus sentStatus;

    public Message(String senderUserId, MessageContent content, SentStatus sentStatus) {
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentStatus = sentStatus;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public enum SentStatus {
        /**
         * RongCloud's enum also has states such as RECEIVED and READ, which this stub lacks.
         */
        SENDING, SENT, FAILED
    }
}
