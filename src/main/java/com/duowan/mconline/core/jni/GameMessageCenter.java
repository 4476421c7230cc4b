/*
 * Routes RoomMessage objects from the MessageBus to listeners registered per channel number. The
 * singleton subscribes to the bus only once, on the first addListener, so this class receives
 * nothing before anyone listens. send only posts to the bus and never calls listeners itself.
 * Listener lists are guarded by the instance lock.
 */
package com.duowan.mconline.core.jni;

import com.duowan.mcbox.mconlinefloat.manager.MessageBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.functions.Action1;

/**
 * The room's text messages by channel: one sent (send) reaches the listeners of every player of
 * the room, the sender too, on its channel (a RoomMessage over the MessageBus).
 */
public class GameMessageCenter {

    private static final GameMessageCenter INSTANCE = new GameMessageCenter();

    private final Map<Integer, List<Action1<String>>> listeners = new HashMap<>();
    private boolean listening;

    @Keep
    @KeepClassMembers
    public static class RoomMessage {
        public int channel;
        public String text;

        RoomMessage(int channel, String text) {
            this.channel = channel;
            this.text = text;
        }
    }

    public static GameMessageCenter getInstance() {
        return INSTANCE;
    }

    public synchronized GameMessageCenter addListener(int channel, Action1<String> listener) {
        // Checked under the lock, so two first listeners cannot subscribe twice.
        if (!listening) {
            listening = true;
            MessageBus.getInstance().subscribe(RoomMessage.class, this::onMessage);
        }
        List<Action1<String>> list = listeners.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(channel, list);
        }
        list.add(listener);
        return this;
    }

    public synchronized void removeListener(int channel, Action1<String> listener) {
        List<Action1<String>> list = listeners.get(channel);
        if (list != null) {
            // An emptied list stays in the map. A listener added twice must be removed twice,
            // since remove drops one entry.
            list.remove(listener);
        }
    }

    public void send(int channel, String text) {
        MessageBus.getInstance().send(new RoomMessage(channel, text));
    }

    void onMessage(RoomMessage m) {
        List<Action1<String>> list;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners without a ConcurrentModificationException or deadlock.
            list = listeners.get(m.channel) == null ? new ArrayList<>() : new ArrayList<>(listeners.get(m.channel));
        }
        for (Action1<String> l : list) {
            l.call(m.text);
        }
    }
}
