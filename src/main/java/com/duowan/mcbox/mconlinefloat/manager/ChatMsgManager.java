/*
 * Keeps this player's chat log and sends new lines through the MessageBus. The singleton
 * subscribes to ChatMsg when it is first created, so getInstance must run before chat arrives or
 * those lines are lost. send stores nothing, and the echo of one's own line is dropped on arrival,
 * so a caller that wants its own lines in the log adds them with addChatMsg.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * The room's chat: the messages the player sent and got (receiver 0 is the whole room). A message
 * goes to the room over the MessageBus; each player keeps what was for them or for everyone and
 * posts a ChatMsgManager.ChatEvent.
 */
public class ChatMsgManager {

    private static final ChatMsgManager INSTANCE = new ChatMsgManager();

    private final List<ChatMsg> messages = new ArrayList<>();

    public static ChatMsgManager getInstance() {
        return INSTANCE;
    }

    private ChatMsgManager() {
        // MessageBus keeps one handler per class, so any later subscribe for ChatMsg would replace
        // this one.
        MessageBus.getInstance().subscribe(ChatMsg.class, this::onChatMsg);
    }

    public synchronized void addChatMsg(int senderId, int receiverId, String msg, long time) {
        messages.add(new ChatMsg(senderId, receiverId, msg, time));
    }

    /** Sends a message the player wrote to the room (receiver 0) or to one player. */
    public void send(int receiverId, String msg) {
        // MessageBus.send reaches every player, this one included; the receiver filter runs on
        // arrival, so a private line still travels to everyone and the others drop it.
        MessageBus.getInstance().send(new ChatMsg(PlayerManager.getInstance().getSelfId(), receiverId, msg,
                System.currentTimeMillis()));
    }

    /**
     * Runs on the main thread, because the MessageBus posts handler calls there.
     */
    void onChatMsg(ChatMsg m) {
        int self = PlayerManager.getInstance().getSelfId();
        // Drops own echoes and lines meant for someone else; with self 5: 3→0 kept, 3→5 kept, 3→7
        // dropped, 5→0 dropped.
        if (m.senderId == self || (m.receiverId != 0 && m.receiverId != self)) {
            return;
        }
        addChatMsg(m.senderId, m.receiverId, m.msg, m.time);
        EventBusHelper.post(new ChatEvent(m));
    }

    /** The messages as they stand, growing as messages come in (read on the main thread). */
    public List<ChatMsg> getMessages() {
        // The view follows later additions and cannot be used to change the list.
        return java.util.Collections.unmodifiableList(messages);
    }

    public synchronized int getCount() {
        return messages.size();
    }

    /** One chat line. */
    @Keep
    @KeepClassMembers
    public static class ChatMsg {
        /**
         * Public fields kept from shrinking, so Gson writes and reads them under these names
         * across the bus.
         */
        public int senderId;
        public int receiverId;
        public String msg;
        public long time;

        public ChatMsg(int senderId, int receiverId, String msg, long time) {
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.msg = msg;
            this.time = time;
        }
    }

    /** A message for this player arrived. */
    public static class ChatEvent {
        public final ChatMsg msg;

        ChatEvent(ChatMsg msg) {
            this.msg = msg;
        }
    }
}
