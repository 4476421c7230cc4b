/*
 * Stand-in for the RongCloud IM service that the IM client stand-in (io.rong.imlib.RongIMClient)
 * talks to. It runs inside the app's process: the HTTP API stand-in registers each IM token it
 * hands out with the uid it was made for, a client that connects with a token is that user, and a
 * private message goes to the user it is sent to. A message to a user who is not connected waits
 * in that user's inbox until the user connects. send() lets a run send a message as any user.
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
    }

    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, Receiver> online = new HashMap<>();
    private static final Map<String, List<Object[]>> inboxes = new HashMap<>();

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
                receiver.receive((String) m[0], (MessageContent) m[1]);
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

    /** Only private conversations are delivered by this stand-in; group messages stay local. */
    public static boolean delivers(Conversation.ConversationType type) {
        return type == Conversation.ConversationType.PRIVATE;
    }
}
