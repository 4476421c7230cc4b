/*
 * Routes typed messages between the players of a room. Each object is wrapped with its class name
 * as JSON, then either framed and sent through the game-data relay or handed straight to the local
 * handler. On arrival it is decoded back to that class and run on the main thread. The handler map
 * is keyed by class name and holds one handler per type. The first subscribe also attaches the
 * single listener for incoming game data, which unsubscribe never removes. Sender and receiver
 * must use the same class for a message to land.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Messages between the players of a room (host and guests). A message is an object of the
 * sender's own class; it goes out as JSON over the game-logic server's game-data relay
 * (NetLogicApi.sendGameData, "connector.entryHandler.gameDataTransfer") to each receiver's user id,
 * and comes in through the "onGameData" push. Each receiver passes it, on the main thread, to the
 * handler registered for its class.
 *
 * send() goes to every player of the room, the sender included; post() goes to the host alone.
 * Packet: receiver uid (4 bytes, little-endian, as the relay reads it), sender uid, the marker
 * "MBUS", then {"type": class name, "body": message}.
 */
public class MessageBus {

    /**
     * Four bytes at offset 8 that tell this bus's packets apart from other data on the same relay.
     */
    private static final byte[] MARKER = "MBUS".getBytes(StandardCharsets.US_ASCII);
    private static final MessageBus INSTANCE = new MessageBus();

    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by class name so that the type string read from a packet can look up its handler.
     */
    private final Map<String, Entry<?>> handlers = new HashMap<>();
    private Subscription incoming;

    private static class Entry<T> {
        final Class<T> type;
        final Action1<T> handler;

        Entry(Class<T> type, Action1<T> handler) {
            this.type = type;
            this.handler = handler;
        }
    }

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void subscribe(Class<T> type, Action1<T> handler) {
        // A second subscribe for the same class replaces the earlier handler.
        handlers.put(type.getName(), new Entry<>(type, handler));
        // The relay listener is attached only on the first subscription, under the lock, so it is
        // never attached twice.
        if (incoming == null) {
            incoming = ConnectManager.addGameDataListener(this::onGameData);
        }
    }

    public <T> void register(Class<T> type, Action1<T> handler) {
        subscribe(type, handler);
    }

    public <T> void registerHandler(Class<T> type, Action1<T> handler) {
        subscribe(type, handler);
    }

    public synchronized void unsubscribe(Class<?> type) {
        // The relay listener stays attached; later packets of this type are dropped in deliver for
        // lack of a handler.
        handlers.remove(type.getName());
    }

    public void unregister(Class<?> type) {
        unsubscribe(type);
    }

    public void unregisterHandler(Class<?> type) {
        unsubscribe(type);
    }

    /** To every player of the room, this one included. */
    public void send(Object message) {
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            sendTo(p.id, message);
        }
    }

    /** To every other player of the room. */
    public void sendToOthers(Object message) {
        int self = PlayerManager.getInstance().getSelfId();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            if (p.id != self) {
                sendTo(p.id, message);
            }
        }
    }

    /** To the room's host. */
    public void post(Object message) {
        sendTo(GameContext.getGameInfo().creatorId, message);
    }

    private void sendTo(int receiver, Object message) {
        int self = PlayerManager.getInstance().getSelfId();
        JsonObject json = new JsonObject();
        json.addProperty("type", message.getClass().getName());
        json.add("body", gson.toJsonTree(message));
        // A message to oneself skips the network but still goes through decoding and a main-thread
        // post, like a remote one.
        if (receiver == self) {
            deliver(json);
        } else {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            // For a 30-byte JSON body the packet is 42 bytes: receiver at 0–3, sender at 4–7 (ints
            // written little-endian), the marker at 8–11, then the JSON from 12. The marker and
            // body are raw bytes, so the byte order does not affect them.
            NetLogicApi.sendGameData(ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(receiver).putInt(self).put(MARKER).put(body).array());
        }
    }

    void onGameData(byte[] data) {
        // Anything shorter than the 12-byte header, or without the marker at 8–11, is ignored; the
        // two uids are not read on this side.
        if (data.length < 12 || data[8] != MARKER[0] || data[9] != MARKER[1] || data[10] != MARKER[2]
                || data[11] != MARKER[3]) {
            return;
        }
        String text = new String(data, 12, data.length - 12, StandardCharsets.UTF_8);
        deliver(new JsonParser().parse(text).getAsJsonObject());
    }

    private void deliver(JsonObject json) {
        Entry<?> entry;
        synchronized (this) {
            // Only the map lookup holds the lock; decoding and the handler run outside it.
            entry = handlers.get(json.get("type").getAsString());
        }
        if (entry != null) {
            dispatch(entry, json);
        }
    }

    private <T> void dispatch(Entry<T> entry, JsonObject json) {
        // The body is decoded on the calling thread, the relay's or the sender's, and only the
        // handler call moves to the main thread, where posts run in the order they were made.
        T message = gson.fromJson(json.get("body"), entry.type);
        main.post(() -> entry.handler.call(message));
    }
}
