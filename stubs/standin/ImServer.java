/*
 * Stand-in for the RongCloud IM service that the IM client stand-in (io.rong.imlib.RongIMClient)
 * talks to. It runs inside the app's process: the HTTP API stand-in registers each IM token it
 * hands out with the uid it was made for, a client that connects with a token is that user, and a
 * private message goes to the user it is sent to. A message to a user who is not connected waits
 * in that user's inbox until the user connects. send() lets a run send a message as any user.
 * Groups (a tribe's chat) have the members the app's server gives them (joinGroup, leaveGroup): a
 * group message goes to every other member, the same way.
 */
package standin;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImServer {

    /** A connected client: it is handed the messages sent to its user. */
    public interface Receiver {
        void receive(String fromUserId, MessageContent content);

        /** A message sent into a group the user is a member of. */
        default void receiveGroup(String groupId, String fromUserId, MessageContent content) {
        }
    }

    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, Receiver> online = new HashMap<>();
    private static final Map<String, List<Object[]>> inboxes = new HashMap<>();
    private static final Map<String, java.util.Set<String>> groups = new HashMap<>();

    private ImServer() {
    }

    /** Makes an IM token known as the given user's, as the account service does when it makes one. */
    public static synchronized void registerToken(String token, String userId) {
        users.put(token, userId);
    }

    /** The user a token was made for, or null for a token the service never made. */
    public static synchronized String userOf(String token) {
        return users.get(token);
    }

    /** The client is now the user's connection; messages that waited for the user reach it now. */
    public static void connect(String userId, Receiver receiver) {
        List<Object[]> waiting;
        synchronized (ImServer.class) {
            online.put(userId, receiver);
            waiting = inboxes.remove(userId);
        }
        if (waiting != null) {
            for (Object[] m : waiting) {
                if (m.length > 2) {
                    receiver.receiveGroup((String) m[2], (String) m[0], (MessageContent) m[1]);
                } else {
                    receiver.receive((String) m[0], (MessageContent) m[1]);
                }
            }
        }
    }

    public static synchronized void disconnect(String userId, Receiver receiver) {
        if (online.get(userId) == receiver) {
            online.remove(userId);
        }
    }

    /**
     * Sends content from one user to another in a private conversation. Returns true when the
     * receiver was connected and got it at once, false when it waits in the receiver's inbox.
     */
    public static boolean send(String fromUserId, String toUserId, MessageContent content) {
        Receiver receiver;
        synchronized (ImServer.class) {
            receiver = online.get(toUserId);
            if (receiver == null) {
                List<Object[]> inbox = inboxes.get(toUserId);
                if (inbox == null) {
                    inbox = new ArrayList<>();
                    inboxes.put(toUserId, inbox);
                }
                inbox.add(new Object[]{fromUserId, content});
                return false;
            }
        }
        receiver.receive(fromUserId, content);
        return true;
    }

    /** Private and group conversations are delivered by this stand-in; others stay local. */
    public static boolean delivers(Conversation.ConversationType type) {
        return type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.GROUP;
    }

    public static synchronized void joinGroup(String groupId, String userId) {
        java.util.Set<String> members = groups.get(groupId);
        if (members == null) {
            members = new java.util.LinkedHashSet<>();
            groups.put(groupId, members);
        }
        members.add(userId);
    }

    public static synchronized void leaveGroup(String groupId, String userId) {
        java.util.Set<String> members = groups.get(groupId);
        if (members != null) {
            members.remove(userId);
        }
    }

    public static synchronized boolean isGroupMember(String groupId, String userId) {
        java.util.Set<String> members = groups.get(groupId);
        return members != null && members.contains(userId);
    }

    /**
     * Sends content into a group from one of its members, to each other member (or their inbox).
     * False when the sender is not a member, and nothing is sent.
     */
    public static boolean sendToGroup(String fromUserId, String groupId, MessageContent content) {
        List<Receiver> now = new ArrayList<>();
        synchronized (ImServer.class) {
            if (!isGroupMember(groupId, fromUserId)) {
                return false;
            }
            for (String member : groups.get(groupId)) {
                if (member.equals(fromUserId)) {
                    continue;
                }
                Receiver receiver = online.get(member);
                if (receiver != null) {
                    now.add(receiver);
                } else {
                    List<Object[]> inbox = inboxes.get(member);
                    if (inbox == null) {
                        inbox = new ArrayList<>();
                        inboxes.put(member, inbox);
                    }
                    inbox.add(new Object[]{fromUserId, content, groupId});
                }
            }
        }
        for (Receiver receiver : now) {
            receiver.receiveGroup(groupId, fromUserId, content);
        }
        return true;
    }
}
