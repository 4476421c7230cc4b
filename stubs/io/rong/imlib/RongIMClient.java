// Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient), which no registry serves.
// A plain in-memory IM service with no server: connecting with a token keeps a connection state,
// conversations and their unread counts are kept per conversation in memory, and the listeners
// that are set are stored here.
package io.rong.imlib;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveMessageListener;

    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private RongIM.OnReceiveUnreadCountChangedListener unreadCountListener;

    private RongIMClient() {
    }

    /**
     * Everything is kept in memory, so the context is not needed.
     */
    public static void init(Context context) {
        instance = new RongIMClient();
    }

    /**
     * Null until init has run.
     */
    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * There is no server to resolve the token, so a non-empty token is accepted and names the
     * connected user; an empty one is reported as incorrect. The callback runs before this returns.
     */
    public static void connect(String token, ConnectCallback callback) {
        RongIMClient client = instance;
        client.connectionStatus = ConnectionStatus.CONNECTING;
        if (token == null || token.length() == 0) {
            client.connectionStatus = ConnectionStatus.DISCONNECTED;
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        if (!token.equals(client.currentUserId)) {
            // Conversations belong to the user, so another user starts with none.
            client.conversations.clear();
        }
        client.currentUserId = token;
        client.connectionStatus = ConnectionStatus.CONNECTED;
        if (callback != null) {
            callback.onSuccess(client.currentUserId);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * Set by RongIM; told the new total whenever the unread counts change.
     */
    public void setUnreadCountListener(RongIM.OnReceiveUnreadCountChangedListener listener) {
        this.unreadCountListener = listener;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    /**
     * The conversations of the given type, oldest first; empty while not connected.
     */
    public List<Conversation> getConversationList(Conversation.ConversationType type) {
        List<Conversation> list = new ArrayList<>();
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return list;
        }
        for (Conversation conversation : conversations.values()) {
            if (conversation.getConversationType() == type) {
                list.add(conversation);
            }
        }
        return list;
    }

    /**
     * Reports true when the conversation existed and was removed.
     */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        int before = getTotalUnreadCount();
        boolean removed = conversations.remove(key(type, targetId)) != null;
        notifyUnreadIfChanged(before);
        callback.onSuccess(removed);
    }

    /**
     * Drops the messages of one conversation, which also clears its unread count.
     */
    public void clearMessages(Conversation.ConversationType type, String targetId,
                              ResultCallback<Boolean> callback) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        int before = getTotalUnreadCount();
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
            conversation.setSenderUserId(null);
        }
        notifyUnreadIfChanged(before);
        callback.onSuccess(Boolean.TRUE);
    }

    /**
     * There is no server to deliver to: a message sent while connected counts as sent and lists
     * its conversation; one sent while not connected fails.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return new Message(currentUserId, content, Message.SentStatus.FAILED);
        }
        if (!conversations.containsKey(key(type, targetId))) {
            conversations.put(key(type, targetId), new Conversation(type, targetId));
        }
        return new Message(currentUserId, content, Message.SentStatus.SENT);
    }

    public void logout() {
        connectionStatus = ConnectionStatus.DISCONNECTED;
        currentUserId = null;
        conversations.clear();
    }

    private int getTotalUnreadCount() {
        int total = 0;
        for (Conversation conversation : conversations.values()) {
            total += conversation.getUnreadMessageCount();
        }
        return total;
    }

    private void notifyUnreadIfChanged(int before) {
        int total = getTotalUnreadCount();
        if (total != before && unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(total);
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    public enum ConnectionStatus {
        CONNECTED(0), CONNECTING(1), DISCONNECTED(2);

        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED(-1, "not connected");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left messages still to be delivered after this one
         */
        boolean onReceived(Message message, int left);
    }
}
