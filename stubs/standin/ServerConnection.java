/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): one client's TCP link,
 * speaking the line framing that the stand-in com.netease.pomelo.Client uses (one JSON object per
 * line), and the user id bound to it by connector.entryHandler.entry.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;

class ServerConnection {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    final Socket socket;
    private final OutputStream out;
    /** 0 until the connection logs in through the entry route. */
    long uid;

    ServerConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    String remoteHost() {
        return socket.getInetAddress().getHostAddress();
    }

    void reply(int id, JsonObject body) {
        JsonObject frame = new JsonObject();
        frame.addProperty("id", id);
        frame.addProperty("body", body.toString());
        send(frame);
    }

    void push(String route, JsonObject body) {
        JsonObject frame = new JsonObject();
        frame.addProperty("route", route);
        frame.addProperty("body", body.toString());
        send(frame);
    }

    void pushBinary(String route, byte[] data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("route", route);
        frame.addProperty("bin", Base64.getEncoder().encodeToString(data));
        send(frame);
    }

    synchronized void send(JsonObject frame) {
        try {
            // Each frame goes out as one UTF-8 JSON line, unlike Pomelo's own protocol, which puts
            // a one-byte package type and a three-byte length before each body.
            out.write((frame.toString() + "\n").getBytes(UTF8));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
