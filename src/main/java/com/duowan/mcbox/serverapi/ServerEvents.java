/*
 * Lets screens listen for the room-prepared push without touching the Pomelo handlers themselves.
 * Each listener gets its own push handler, and a static map keyed by listener keeps that handler's
 * id. The map is what lets removal find the handler again and what stops a second add of the same
 * listener. Both methods are synchronized on the class, so adds and removes from any thread keep
 * the map and the registered handlers in step.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Pushes of the game-logic server for the Netcraft mini-game. "onYWorldRoomPrepared" tells each
 * player waiting in a match that the room has filled: its body is the room (NetcraftTinyGameApi
 * .NetcraftRoomModel as JSON), which the listener gets as text on the main thread.
 */
public class ServerEvents {
    public static final String ROOM_PREPARED = "onYWorldRoomPrepared";

    /**
     * Removal needs the same listener object (or one equal to it), so callers must keep the
     * reference they passed to add. A fresh lambda is a different key.
     */
    private static final Map<Action1<String>, Integer> handlers = new HashMap<>();

    public static synchronized void addRoomPreparedListener(final Action1<String> listener) {
        // A second add of a listener already present is ignored, so one push never calls the same
        // listener twice.
        if (handlers.containsKey(listener)) {
            return;
        }
        int handle = PomeloClientManager.getInstance().addPushHandler(new PomeloClientManager.StreamPushHandler() {
            @Override
            public void onStringMessage(String event, String message) {
                // The handler receives every string push, so all events other than ROOM_PREPARED
                // are filtered out here.
                if (ROOM_PREPARED.equals(event)) {
                    SubscriptionUtil.runOnMain(() -> listener.call(message));
                }
            }
        });
        handlers.put(listener, handle);
    }

    public static synchronized void removeRoomPreparedListener(Action1<String> listener) {
        // remove returns null for a listener that was never added or already removed, which makes
        // repeated removal a no-op.
        Integer handle = handlers.remove(listener);
        if (handle != null) {
            PomeloClientManager.getInstance().removeEventHandler(handle);
        }
    }
}
