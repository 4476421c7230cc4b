/*
 * A second player's session on the game server: a plain socket to StandIns.gamePort that carries
 * one JSON frame per line. A daemon reader thread sorts what comes in: binary onGameData frames
 * are answered at once as pings, frames with an id are kept in replies for request to pick up, and
 * all others are queued in pushes; every stored frame wakes the threads waiting on this object.
 * request and host work in the caller's thread and block on those replies for up to 5 s. The
 * constructor logs in before it returns, and close ends both the socket and, through it, the
 * reader.
 */
package com.duowan.mcbox.zaltalix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Another player's session on the stand-in game-logic server, spoken over its line protocol (see
 * the Pomelo client stand-in): logs in with a numeric token (= its uid), hosts or joins rooms, and
 * keeps the pushes it gets. As the host's game does, it answers the ping packets that players send
 * it (onGameData) by sending one back. Its rooms stand while it stays connected.
 */
public final class OtherPlayer implements AutoCloseable {
    public final long uid;
    private final Socket socket;
    private final Writer out;
    /**
     * Replies by request id, written by the reader and removed by the request that waits for them;
     * guarded by this.
     */
    private final Map<Integer, JsonObject> replies = new HashMap<>();
    /**
     * Frames without an id, in arrival order, until awaitPush takes one of the route it waits for;
     * guarded by this.
     */
    private final List<JsonObject> pushes = new ArrayList<>();
    /**
     * Guarded by this, so no two requests share an id even when sent from different threads.
     */
    private int nextId = 1;

    public OtherPlayer(long uid) throws IOException {
        this.uid = uid;
        socket = new Socket("127.0.0.1", StandIns.gamePort);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> readLoop(in), "other-player-" + uid);
        reader.setDaemon(true);
        // The reader must be running before the login request, or its reply would never be read
        // and request would time out.
        reader.start();
        // The token is the uid written as a string.
        request("connector.entryHandler.entry", "{\"token\":\"" + uid + "\"}");
    }

    /** Sends a request and waits for its answer body. */
    public JsonObject request(String route, String body) throws IOException {
        JsonObject frame = new JsonObject();
        int id;
        synchronized (this) {
            id = nextId++;
        }
        frame.addProperty("id", id);
        frame.addProperty("route", route);
        frame.addProperty("body", body);
        // Sent outside the lock held while waiting; send takes the same monitor, only briefly.
        send(frame);
        // The 5 s deadline covers the whole wait, not each wake-up.
        long end = System.currentTimeMillis() + 5000;
        synchronized (this) {
            // Loops because notifyAll also wakes this thread for replies of other ids and for
            // pushes; wait releases the monitor so the reader can store the reply.
            while (!replies.containsKey(id)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IOException("no answer to " + route);
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // The frame's body is a JSON string of its own and is parsed a second time; the reply
            // is removed so the map does not grow.
            return new JsonParser().parse(replies.remove(id).get("body").getAsString()).getAsJsonObject();
        }
    }

    /** Hosts a room (lobby.gameCreated, as CreateGameActivity sends it) and returns its id. */
    public int host(String name, String gameVer, int gameMode, String password, int maxPlayers) throws IOException {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        b.addProperty("creatorName", "host" + uid);
        b.addProperty("gameVer", gameVer);
        // matchVer is gameVer up to the first dot at index 2 or later: "0.14.1" gives indexOf 4
        // and "0.14". Without such a dot, indexOf is -1 and substring throws.
        b.addProperty("matchVer", gameVer.substring(0, gameVer.indexOf('.', 2)));
        b.addProperty("maxPlayers", maxPlayers);
        b.addProperty("password", password);
        b.addProperty("gameMode", gameMode);
        // Only the gameId of the answer is returned; a reply without it fails here.
        return request("lobby.lobbyHandler.gameCreated", b.toString()).get("gameId").getAsInt();
    }

    /** Waits up to timeoutMs for a push on route and returns its body, or null. */
    public synchronized JsonObject awaitPush(String route, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Takes the oldest push of that route and returns straight after removing it, so the
            // loop never goes on over a changed list.
            for (JsonObject p : pushes) {
                if (route.equals(p.get("route").getAsString())) {
                    pushes.remove(p);
                    return new JsonParser().parse(p.get("body").getAsString()).getAsJsonObject();
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                // Waits at most 20 ms at a time, so that the main looper below is run often even
                // when no frame arrives.
                wait(Math.min(left, 20));
            } catch (InterruptedException e) {
                // Interrupted: treated like a timeout, with null returned.
                return null;
            }
            // What the app sends may wait on its main looper, which the test's thread runs.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
    }

    private void readLoop(BufferedReader in) {
        try {
            // readLine returns null when the server closes the stream, which ends the thread.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                JsonObject frame = new JsonParser().parse(line).getAsJsonObject();
                // Ping frames are answered from this thread and never reach replies or pushes.
                if (frame.has("bin") && "onGameData".equals(frame.get("route").getAsString())) {
                    answerPing(Base64.getDecoder().decode(frame.get("bin").getAsString()));
                    continue;
                }
                synchronized (this) {
                    if (frame.has("id")) {
                        replies.put(frame.get("id").getAsInt(), frame);
                    } else {
                        pushes.add(frame);
                    }
                    // Wakes both request and awaitPush waiters; each checks whether the frame is
                    // theirs.
                    notifyAll();
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** A ping packet starts with the receiver's uid, then the sender's: send it back swapped. */
    private void answerPing(byte[] packet) throws IOException {
        // Needs at least 8 bytes. Bytes 0–3 and 4–7 trade places and the rest is kept:
        // [recv][send][data] is sent back as [send][recv][data].
        byte[] back = packet.clone();
        System.arraycopy(packet, 4, back, 0, 4);
        System.arraycopy(packet, 0, back, 4, 4);
        JsonObject frame = new JsonObject();
        frame.addProperty("route", "connector.entryHandler.gameDataTransfer");
        frame.addProperty("bin", Base64.getEncoder().encodeToString(back));
        send(frame);
    }

    /**
     * Synchronized so that a ping answer from the reader thread and a request from the test are
     * never written into each other on the one writer.
     */
    private synchronized void send(JsonObject frame) throws IOException {
        out.write(frame + "\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing the socket also ends the reader thread; rooms this player hosted stand only
        // until then.
        socket.close();
    }
}
