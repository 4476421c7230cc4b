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
import java.util.List;

/**
 * Another player's session on the stand-in game-logic server, spoken over its line protocol (see
 * the Pomelo client stand-in): logs in with a numeric token (= its uid), hosts rooms, and keeps the
 * pushes it gets. Its rooms stand while it stays connected.
 */
public final class OtherPlayer implements AutoCloseable {
    public final long uid;
    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private final List<JsonObject> pushes = new ArrayList<>();
    private int nextId = 1;

    public OtherPlayer(long uid) throws IOException {
        this.uid = uid;
        socket = new Socket("127.0.0.1", StandIns.gamePort);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        request("connector.entryHandler.entry", "{\"token\":\"" + uid + "\"}");
    }

    /** Sends a request and returns the answer body; pushes that come first are kept. */
    public synchronized JsonObject request(String route, String body) throws IOException {
        int id = nextId++;
        JsonObject frame = new JsonObject();
        frame.addProperty("id", id);
        frame.addProperty("route", route);
        frame.addProperty("body", body);
        out.write(frame + "\n");
        out.flush();
        while (true) {
            JsonObject line = read();
            if (line.has("id") && line.get("id").getAsInt() == id) {
                return new JsonParser().parse(line.get("body").getAsString()).getAsJsonObject();
            }
            pushes.add(line);
        }
    }

    /** Hosts a room (lobby.gameCreated, as CreateGameActivity sends it) and returns its id. */
    public int host(String name, String gameVer, int gameMode, String password) throws IOException {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        b.addProperty("creatorName", "host" + uid);
        b.addProperty("gameVer", gameVer);
        b.addProperty("matchVer", gameVer.substring(0, gameVer.indexOf('.', 2)));
        b.addProperty("maxPlayers", 5);
        b.addProperty("password", password);
        b.addProperty("gameMode", gameMode);
        b.addProperty("udpIp", "127.0.0.1");
        b.addProperty("udpPort", 19132);
        return request("lobby.lobbyHandler.gameCreated", b.toString()).get("gameId").getAsInt();
    }

    /** The pushes (route and body) received so far, waiting up to timeoutMs for one on route. */
    public synchronized JsonObject awaitPush(String route, long timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JsonObject p : pushes) {
                if (route.equals(p.get("route").getAsString())) {
                    pushes.remove(p);
                    return new JsonParser().parse(p.get("body").getAsString()).getAsJsonObject();
                }
            }
            int left = (int) (end - System.currentTimeMillis());
            if (left <= 0) {
                return null;
            }
            socket.setSoTimeout(left);
            try {
                pushes.add(read());
            } catch (java.net.SocketTimeoutException e) {
                return null;
            } finally {
                socket.setSoTimeout(0);
            }
        }
    }

    private JsonObject read() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new IOException("server closed the connection");
        }
        return new JsonParser().parse(line).getAsJsonObject();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
