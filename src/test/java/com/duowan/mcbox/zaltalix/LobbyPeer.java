/*
 * Acts as a second player on the game-logic server, sending one JSON frame per line over a local
 * socket. The constructor connects and logs in at once. request writes a frame with a fresh id and
 * reads lines until the frame with that id comes back. read files every frame without an id into
 * pushes, and awaitPush later takes them out by route. Both public methods are synchronized
 * because they share the reader, the id counter and the push list.
 */
package com.duowan.mcbox.zaltalix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Another player on the stand-in game-logic server, over its line protocol (see the stand-in
 * Pomelo client): logs in with a numeric token, which the server takes as the uid, sends requests
 * and keeps the pushes it gets.
 */
public final class LobbyPeer implements Closeable {
    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;
    private final List<JsonObject> pushes = new ArrayList<>();
    /**
     * Ids start at 1 and rise with each request, so the login frame in the constructor takes id 1.
     */
    private int nextId = 1;

    public LobbyPeer(long uid) throws IOException {
        socket = new Socket("127.0.0.1", StandIns.gamePort);
        // With a ten-second read timeout, a server that stays silent ends a wait with an
        // IOException instead of blocking the test forever.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
        request("connector.entryHandler.entry", "{\"token\":\"" + uid + "\"}");
    }

    /** Sends a request and answers its reply body; pushes that come first are kept. */
    public synchronized JsonObject request(String route, String body) throws IOException {
        int id = nextId++;
        JsonObject frame = new JsonObject();
        frame.addProperty("id", id);
        frame.addProperty("route", route);
        frame.addProperty("body", body);
        out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        while (true) {
            JsonObject reply = read();
            if (reply.has("id") && reply.get("id").getAsInt() == id) {
                // Replies with other ids are dropped, since read keeps only frames without an id.
                // The body is itself a JSON string, so it is parsed a second time.
                return new JsonParser().parse(reply.get("body").getAsString()).getAsJsonObject();
            }
        }
    }

    /** Waits for the next push of that route and answers its body. */
    public synchronized JsonObject awaitPush(String route) throws IOException {
        while (true) {
            for (JsonObject push : pushes) {
                if (push.get("route").getAsString().equals(route)) {
                    // Returning right after the remove keeps the for-each from going on over a
                    // changed list. Pushes of other routes stay for later calls.
                    pushes.remove(push);
                    return new JsonParser().parse(push.get("body").getAsString()).getAsJsonObject();
                }
            }
            read();
        }
    }

    private JsonObject read() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new IOException("the server closed the connection");
        }
        JsonObject frame = new JsonParser().parse(line).getAsJsonObject();
        if (!frame.has("id")) {
            pushes.add(frame);
        }
        return frame;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
