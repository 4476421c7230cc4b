// Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient), which no registry serves.
// Conversations, their messages and unread counts are kept in memory; the listeners that are set
// are stored here. It talks to the IM service stand-in standin.ImServer, which delivers private
// messages between users: connecting with a token the service made makes the client that user.
package io.rong.imlib;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import standin.ImServer;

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
    private final List<Runnable> conversationObservers = new ArrayList<>();
    private final ImServer.Receiver receiver = new ImServer.Receiver() {
        @Override
        public void receive(String fromUserId, MessageContent content) {
            onIncoming(Conversation.ConversationType.PRIVATE, fromUserId, fromUserId, content);
        }

        @Override
        public void receiveGroup(String groupId, String fromUserId, MessageContent content) {
            onIncoming(Conversation.ConversationType.GROUP, groupId, fromUserId, content);
        }
    };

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
     * The IM service names the user of the token; a non-empty token it never made is taken as
     * the user id itself. An empty one is reported as incorrect. The callback runs before this
     * returns; messages that waited for the user arrive right after.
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
        // A token the IM service never made becomes the user id here; RongCloud's client instead
        // reports such a token through onTokenIncorrect, and it connects over the network and
        // calls back only later.
        String userId = ImServer.userOf(token) != null ? ImServer.userOf(token) : token;
        if (!userId.equals(client.currentUserId)) {
            // Conversations belong to the user, so another user starts with none.
            client.conversations.clear();
            if (client.currentUserId != null) {
                ImServer.disconnect(client.currentUserId, client.receiver);
            }
        }
        client.currentUserId = userId;
        client.connectionStatus = ConnectionStatus.CONNECTED;
        if (callback != null) {
            callback.onSuccess(client.currentUserId);
        }
        ImServer.connect(userId, client.receiver);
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
            conversation.clearMessages();
        }
        notifyUnreadIfChanged(before);
        notifyConversationObservers();
        callback.onSuccess(Boolean.TRUE);
    }

    /**
     * The latest count messages of a conversation, oldest first; empty while not connected.
     */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        Conversation conversation = connectionStatus == ConnectionStatus.CONNECTED ? conversations.get(key(type, targetId)) : null;
        List<Message> messages = conversation == null ? new ArrayList<>() : conversation.getMessages();
        return messages.subList(Math.max(0, messages.size() - count), messages.size());
    }

    /**
     * Clears the unread count of one conversation, as opening it does.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        int before = getTotalUnreadCount();
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        notifyUnreadIfChanged(before);
    }

    /** Told whenever a conversation gets or loses messages (the kit's views refresh on it). */
    public void addConversationObserver(Runnable observer) {
        conversationObservers.add(observer);
    }

    public void removeConversationObserver(Runnable observer) {
        conversationObservers.remove(observer);
    }

    /**
     * A message sent while connected is kept in its conversation and goes through the IM service
     * to the target user, or to the other members of the target group; one sent while not
     * connected, or into a group the user is not a member of, fails.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return new Message(currentUserId, content, Message.SentStatus.FAILED);
        }
        if (type == Conversation.ConversationType.GROUP && !ImServer.sendToGroup(currentUserId, targetId, content)) {
            return new Message(currentUserId, content, Message.SentStatus.FAILED);
        }
        Message message = new Message(currentUserId, content, Message.SentStatus.SENT);
        conversation(type, targetId).addMessage(message);
        if (type == Conversation.ConversationType.PRIVATE) {
            ImServer.send(currentUserId, targetId, content);
        }
        notifyConversationObservers();
        return message;
    }

    /** A message from another user: kept and counted as its type's tag says. */
    private void onIncoming(Conversation.ConversationType type, String targetId, String fromUserId, MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        int flag = tag == null ? MessageTag.ISCOUNTED : tag.flag();
        Message message = new Message(fromUserId, content, Message.SentStatus.SENT);
        int before = getTotalUnreadCount();
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            Conversation conversation = conversation(type, targetId);
            conversation.addMessage(message);
            if (flag == MessageTag.ISCOUNTED) {
                conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            }
        }
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
        notifyUnreadIfChanged(before);
        notifyConversationObservers();
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    private void notifyConversationObservers() {
        for (Runnable observer : new ArrayList<>(conversationObservers)) {
            observer.run();
        }
    }

    public void logout() {
        if (currentUserId != null) {
            ImServer.disconnect(currentUserId, receiver);
        }
        connectionStatus = ConnectionStatus.DISCONNECTED;
        currentUserId = null;
        conversations.clear();
    }

    /** The connected user's id, or null. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public int getTotalUnreadCount() {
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

    /**
     * Only three states here; RongCloud's enum has more, such as an unavailable network, a kick
     * off by another client and an incorrect token.
     */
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

    /**
     * Only one code here, unlike RongCloud's client, which reports many distinct error codes.
     */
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
