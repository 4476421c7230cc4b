/*
 * Acts as a second player on StandIns' game server over its own Pomelo client. login registers the
 * user, connects, and sorts every push by its leading bytes into three kinds: text pushes, probe
 * packets it answers at once, and message-bus packets whose JSON it keeps. Only after that is the
 * entry request sent with the registered token. request blocks for up to 5 s for an answer, while
 * sendMessage and answerProbe write raw packets to the gameDataTransfer route without waiting. The
 * lists are copy-on-write because the client's event handler adds to them while the test thread
 * reads them.
 */
package com.duowan.mcbox.mconlinefloat;

import com.duowan.mcbox.zaltalix.StandIns;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.pomelo.Client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A second player on the stand-in game-logic server, with his own Pomelo connection: he hosts a
 * room, applies for friendship and sends room messages (MessageBus packets) to the app's user.
 */
final class OverlayPeer {
    final long uid;
    private final Client client = new Client();
    /** "route body" of every push, and the MessageBus messages that came in. */
    final List<String> pushes = new CopyOnWriteArrayList<>();
    /**
     * Each entry holds "type" and "body", which lastMessage reads.
     */
    final List<JsonObject> messages = new CopyOnWriteArrayList<>();

    private OverlayPeer(long uid) {
        this.uid = uid;
    }

    static OverlayPeer login(long uid, String nickName) throws InterruptedException {
        OverlayPeer peer = new OverlayPeer(uid);
        // The token registered here is the one the entry request below sends.
        StandIns.game.registerUser(uid, "peer-token-" + uid, nickName, "");
        CountDownLatch connected = new CountDownLatch(1);
        peer.client.init(false, false, null);
        peer.client.addStreamEventHandler((ev, route, payload) -> {
            if (ev == Client.PC_EV_CONNECTED) {
                connected.countDown();
            } else if (ev == Client.PC_EV_USER_DEFINED_PUSH && payload != null) {
                // A text push starts with '0'; the rest is decoded as UTF-8 and stored after the
                // route and a space.
                if (payload[0] == '0') {
                    peer.pushes.add(route + " " + new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
                } else if (payload.length > 9 + 8 && payload[9] == 1 && payload[16] == 8) {
                    // The lobby's ping to the host's game (zcore TcpRequest): the game answers it.
                    peer.answerProbe(ByteBuffer.wrap(payload, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                } else if (payload.length > 13 && payload[9] == 'M' && payload[12] == 'S') {
                    peer.messages.add(new JsonParser().parse(new String(payload, 13, payload.length - 13,
                            StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        });
        peer.client.connect("127.0.0.1", StandIns.gamePort);
        // The handler counts the latch down on the connected event; no connection within 5 s fails
        // the test.
        if (!connected.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("peer not connected");
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", "peer-token-" + uid);
        peer.request("connector.entryHandler.entry", token);
        return peer;
    }

    JsonObject request(String route, JsonObject body) throws InterruptedException {
        AtomicReference<JsonObject> answer = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        client.request(route, body.toString(), 5, (rc, payload) -> {
            if (rc == Client.PC_RC_OK) {
                // As with pushes, the first byte of an answer is skipped before the JSON is
                // parsed; a failed call leaves the answer null.
                answer.set(new JsonParser().parse(new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8))
                        .getAsJsonObject());
            }
            done.countDown();
        });
        // Whether the wait timed out is not checked; a timeout and a failure both end in the
        // AssertionError below.
        done.await(5, TimeUnit.SECONDS);
        if (answer.get() == null) {
            throw new AssertionError("no answer to " + route);
        }
        return answer.get();
    }

    /** Hosts a room and returns its id. */
    int hostRoom(String name, int maxPlayers, int gameMode) throws InterruptedException {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        // The creator name is derived from the uid, for example "Host20201", and the game version
        // is fixed.
        b.addProperty("creatorName", "Host" + uid);
        b.addProperty("maxPlayers", maxPlayers);
        b.addProperty("gameMode", gameMode);
        b.addProperty("available", 1);
        b.addProperty("gameVer", "0.14.0.0");
        JsonObject o = request("lobby.lobbyHandler.gameCreated", b);
        return o.get("gameId").getAsInt();
    }

    /** Sends a room message (type, body) to user target, as the overlay's MessageBus does. */
    void sendMessage(long target, String type, JsonObject body) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.add("body", body);
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        // The packet is a 12-byte header (target, sender, "MBUS") plus the JSON; both ids are
        // narrowed to int, so only uids that fit in 32 bits come through as given.
        byte[] packet = ByteBuffer.allocate(12 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) target).putInt((int) uid).put("MBUS".getBytes(StandardCharsets.US_ASCII)).put(text).array();
        // The server's reply is ignored.
        client.requestStream("connector.entryHandler.gameDataTransfer", packet, 5, (rc, payload) -> { });
    }

    private void answerProbe(int sender) {
        // The reply goes back to the probe's sender with this peer as source, 8 header bytes
        // followed by a 25-byte probe packet.
        byte[] packet = ByteBuffer.allocate(8 + 25).order(ByteOrder.LITTLE_ENDIAN).putInt(sender).putInt((int) uid)
                .put(com.duowan.zaltalix.core.probe.LanDetector.PROBE_PACKET).array();
        client.requestStream("connector.entryHandler.gameDataTransfer", packet, 5, (rc, payload) -> { });
    }

    void close() {
        client.disconnect();
    }
}
