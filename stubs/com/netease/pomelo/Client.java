/*
 * Stand-in for the Pomelo client library (com.netease.pomelo.Client, a JNI wrapper around a native
 * client that no registry serves). Written from its callers (mcbox.pomelo.PomeloClientManager,
 * mconline.core.callback.ConnectManager, serverapi.NetLogicApi, GamesListFragment), with only the
 * members they call. It talks to standin.GameLogicServer (or any server that speaks the same
 * framing) over a plain TCP socket.
 *
 * Wire protocol: UTF-8, one JSON object per line ('\n'-terminated), both ways.
 *   client -> server  request       {"id":N,"route":"a.b.c","body":"<msg text>"}
 *                     stream request{"id":N,"route":"a.b.c","bin":"<base64 bytes>"}
 *                     notify        {"route":"a.b.c","body":"<msg text>"}        (no id)
 *   server -> client  reply         {"id":N,"body":"<text>"}  or {"id":N,"bin":"<base64>"}
 *                     push          {"route":"onX","body":"<text>"} or {"route":"onX","bin":"<base64>"}
 * The callers expect a one-byte type prefix on every payload they get (PomeloClientManager: '0' is
 * text, anything else binary), so this client prepends '0' to a "body" and '1' to a "bin" payload.
 *
 * Codes (state 2/3, events 0/1/2/3/4/6/8 and their meaning are read from the callers; the rest are
 * this stand-in's own choice):
 *   states  0 not inited, 1 inited (idle), 2 connecting (also while waiting to reconnect),
 *           3 connected, 4 disconnecting.
 *   events  0 push from the server (handle(0, route, prefixedPayload)), 1 connected,
 *           2 connect error (host cannot be resolved), 3 connect failed (refused, timed out),
 *           4 disconnect (after disconnect()), 5 kicked by server (never sent by this stand-in),
 *           6 unexpected disconnect (server went away), 7 protocol error (unreadable frame),
 *           8 reconnect gave up after the retry limit.
 *   rc      0 ok, -1 error (also what request/notify/requestStream return when they cannot send),
 *           -2 timeout, -3 invalid argument, -4 invalid state, -5 not found, -6 reset (the link
 *           dropped while the request was pending).
 * After a failed connect or an unexpected disconnect the client retries by itself (state stays 2)
 * with a growing delay; after RECONNECT_MAX_RETRY failed attempts it goes idle (state 1) and sends
 * event 8. Timeouts are in seconds. Every callback runs on one callback thread, in order.
 */
package com.netease.pomelo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Client {

    public static final int PC_ST_NOT_INITED = 0;
    public static final int PC_ST_INITED = 1;
    public static final int PC_ST_CONNECTING = 2;
    public static final int PC_ST_CONNECTED = 3;
    public static final int PC_ST_DISCONNECTING = 4;

    public static final int PC_EV_USER_DEFINED_PUSH = 0;
    public static final int PC_EV_CONNECTED = 1;
    public static final int PC_EV_CONNECT_ERROR = 2;
    public static final int PC_EV_CONNECT_FAILED = 3;
    public static final int PC_EV_DISCONNECT = 4;
    public static final int PC_EV_KICKED_BY_SERVER = 5;
    public static final int PC_EV_UNEXPECTED_DISCONNECT = 6;
    public static final int PC_EV_PROTO_ERROR = 7;
    public static final int PC_EV_RECONNECT_EXCEED_MAX_RETRY = 8;

    public static final int PC_RC_OK = 0;
    public static final int PC_RC_ERROR = -1;
    public static final int PC_RC_TIMEOUT = -2;
    public static final int PC_RC_INVALID_ARG = -3;
    public static final int PC_RC_INVALID_STATE = -4;
    public static final int PC_RC_NOT_FOUND = -5;
    public static final int PC_RC_RESET = -6;

    static final int CONNECT_TIMEOUT_MS = 5000;
    static final long RECONNECT_DELAY_MS = 500;
    static final long RECONNECT_DELAY_MAX_MS = 4000;
    static final int RECONNECT_MAX_RETRY = 10;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] STATE_NAMES = {"PC_ST_NOT_INITED", "PC_ST_INITED", "PC_ST_CONNECTING",
            "PC_ST_CONNECTED", "PC_ST_DISCONNECTING"};
    private static final String[] EVENT_NAMES = {"PC_EV_USER_DEFINED_PUSH", "PC_EV_CONNECTED",
            "PC_EV_CONNECT_ERROR", "PC_EV_CONNECT_FAILED", "PC_EV_DISCONNECT", "PC_EV_KICKED_BY_SERVER",
            "PC_EV_UNEXPECTED_DISCONNECT", "PC_EV_PROTO_ERROR", "PC_EV_RECONNECT_EXCEED_MAX_RETRY"};
    private static final String[] RC_NAMES = {"PC_RC_OK", "PC_RC_ERROR", "PC_RC_TIMEOUT",
            "PC_RC_INVALID_ARG", "PC_RC_INVALID_STATE", "PC_RC_NOT_FOUND", "PC_RC_RESET"};

    private static int logLevel = 0;

    public interface LocalStorage {
        String read();

        int write(String data);
    }

    public interface NotifyCallback {
        void handle(int rc);
    }

    public interface StreamEventHandler {
        void handle(int eventCode, String event, byte[] data);
    }

    public interface StreamRequestCallback {
        void handle(int rc, byte[] data);
    }

    /** One pending request: the callback and its timeout task. */
    private static final class Pending {
        final StreamRequestCallback callback;
        ScheduledFuture<?> timeout;

        Pending(StreamRequestCallback callback) {
            this.callback = callback;
        }
    }

    /** One TCP link; a link that is no longer current is ignored by its reader thread. */
    private final class Link {
        final Socket socket;
        final OutputStream out;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final Object lock = new Object();
    private final Map<Integer, StreamEventHandler> handlers = new LinkedHashMap<Integer, StreamEventHandler>();
    private final Map<Integer, Pending> pending = new HashMap<Integer, Pending>();
    private int state = PC_ST_NOT_INITED;
    private int nextHandlerId = 1;
    private int nextRequestId = 1;
    private String host;
    private int port;
    private int retries;
    private Link link;
    private ScheduledFuture<?> reconnectTask;
    private ExecutorService callbackThread;
    private ScheduledExecutorService ioThread;

    public static void libInit(int level, String caFile, String caPath) {
        // Only the log level is kept; caFile and caPath, which the native Pomelo library uses for
        // TLS certificate checks, are ignored here.
        logLevel = level;
    }

    public static String stateToStr(int state) {
        return state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "PC_ST_UNKNOWN";
    }

    public static String evToStr(int ev) {
        return ev >= 0 && ev < EVENT_NAMES.length ? EVENT_NAMES[ev] : "PC_EV_UNKNOWN";
    }

    public static String rcToStr(int rc) {
        return rc <= 0 && -rc < RC_NAMES.length ? RC_NAMES[-rc] : "PC_RC_UNKNOWN";
    }

    public int init(boolean enableTls, boolean enablePolling, LocalStorage localStorage) {
        // enableTls, enablePolling and localStorage are ignored: every link is plain TCP and
        // localStorage is never called, while the native client can connect over TLS when asked.
        synchronized (lock) {
            if (state != PC_ST_NOT_INITED) {
                return PC_RC_INVALID_STATE;
            }
            callbackThread = Executors.newSingleThreadExecutor(daemon("pomelo-callback"));
            ioThread = Executors.newSingleThreadScheduledExecutor(daemon("pomelo-io"));
            state = PC_ST_INITED;
            return PC_RC_OK;
        }
    }

    public int state() {
        synchronized (lock) {
            return state;
        }
    }

    public int connect(String host, int port) {
        if (host == null || host.length() == 0 || port <= 0 || port > 65535) {
            return PC_RC_INVALID_ARG;
        }
        synchronized (lock) {
            if (state != PC_ST_INITED) {
                return PC_RC_INVALID_STATE;
            }
            this.host = host;
            this.port = port;
            retries = 0;
            state = PC_ST_CONNECTING;
            reconnectTask = ioThread.schedule(this::attemptConnect, 0, TimeUnit.MILLISECONDS);
            return PC_RC_OK;
        }
    }

    public int disconnect() {
        synchronized (lock) {
            if (state != PC_ST_CONNECTING && state != PC_ST_CONNECTED) {
                return PC_RC_INVALID_STATE;
            }
            state = PC_ST_DISCONNECTING;
            if (reconnectTask != null) {
                reconnectTask.cancel(false);
                reconnectTask = null;
            }
            if (link != null) {
                link.close();
                link = null;
            }
            failPending(PC_RC_RESET);
            state = PC_ST_INITED;
            postEvent(PC_EV_DISCONNECT, "disconnect", null);
            return PC_RC_OK;
        }
    }

    public int request(String route, String msg, int timeout, StreamRequestCallback callback) {
        if (msg == null) {
            return PC_RC_ERROR;
        }
        return send(route, "body", msg, timeout, callback);
    }

    public int requestStream(String route, byte[] msg, int timeout, StreamRequestCallback callback) {
        if (msg == null) {
            return PC_RC_ERROR;
        }
        return send(route, "bin", Base64.getEncoder().encodeToString(msg), timeout, callback);
    }

    public int notify(String route, String msg, int timeout, final NotifyCallback callback) {
        if (route == null || msg == null) {
            return PC_RC_ERROR;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("route", route);
        frame.addProperty("body", msg);
        synchronized (lock) {
            if (state != PC_ST_CONNECTED || !write(frame)) {
                return PC_RC_ERROR;
            }
            if (callback != null) {
                callbackThread.execute(() -> callback.handle(PC_RC_OK));
            }
            return PC_RC_OK;
        }
    }

    public int addStreamEventHandler(StreamEventHandler handler) {
        if (handler == null) {
            return PC_RC_INVALID_ARG;
        }
        synchronized (lock) {
            int id = nextHandlerId++;
            handlers.put(id, handler);
            return id;
        }
    }

    public int rmEventHandler(int id) {
        synchronized (lock) {
            return handlers.remove(id) != null ? PC_RC_OK : PC_RC_NOT_FOUND;
        }
    }

    private int send(String route, String key, String payload, int timeout, StreamRequestCallback callback) {
        if (route == null || callback == null) {
            return PC_RC_ERROR;
        }
        synchronized (lock) {
            if (state != PC_ST_CONNECTED) {
                return PC_RC_ERROR;
            }
            final int id = nextRequestId++;
            JsonObject frame = new JsonObject();
            frame.addProperty("id", id);
            frame.addProperty("route", route);
            frame.addProperty(key, payload);
            Pending p = new Pending(callback);
            pending.put(id, p);
            if (!write(frame)) {
                pending.remove(id);
                return PC_RC_ERROR;
            }
            p.timeout = ioThread.schedule(() -> onTimeout(id), Math.max(1, timeout), TimeUnit.SECONDS);
            return PC_RC_OK;
        }
    }

    // Called with lock held.
    private boolean write(JsonObject frame) {
        if (link == null) {
            return false;
        }
        try {
            // Each frame goes out as one JSON text line, not the binary package framing with a
            // type and length header that Pomelo servers speak, so only a server reading this line
            // format understands it.
            link.out.write((frame.toString() + "\n").getBytes(UTF8));
            link.out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void onTimeout(int id) {
        synchronized (lock) {
            final Pending p = pending.remove(id);
            if (p != null) {
                callbackThread.execute(() -> p.callback.handle(PC_RC_TIMEOUT, null));
            }
        }
    }

    private void attemptConnect() {
        String h;
        int p;
        synchronized (lock) {
            if (state != PC_ST_CONNECTING || link != null) {
                return;
            }
            h = host;
            p = port;
        }
        Socket socket = new Socket();
        int failEvent;
        String reason;
        try {
            socket.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            synchronized (lock) {
                if (state != PC_ST_CONNECTING) {
                    socket.close();
                    return;
                }
                final Link newLink = new Link(socket);
                link = newLink;
                retries = 0;
                reconnectTask = null;
                state = PC_ST_CONNECTED;
                // PC_EV_CONNECTED is posted right after the TCP connect, with no Pomelo handshake
                // exchanged as the native client does before it reports a connection.
                postEvent(PC_EV_CONNECTED, "connected", null);
                Thread reader = new Thread(() -> readLoop(newLink), "pomelo-reader");
                reader.setDaemon(true);
                reader.start();
            }
            return;
        } catch (UnknownHostException e) {
            failEvent = PC_EV_CONNECT_ERROR;
            reason = "unknown host " + h;
        } catch (IOException e) {
            failEvent = PC_EV_CONNECT_FAILED;
            reason = String.valueOf(e.getMessage());
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (lock) {
            if (state == PC_ST_CONNECTING) {
                postEvent(failEvent, reason, null);
                scheduleReconnect();
            }
        }
    }

    // Called with lock held and state == PC_ST_CONNECTING.
    private void scheduleReconnect() {
        if (retries >= RECONNECT_MAX_RETRY) {
            retries = 0;
            reconnectTask = null;
            state = PC_ST_INITED;
            postEvent(PC_EV_RECONNECT_EXCEED_MAX_RETRY, "reconnect exceeds max retry", null);
            return;
        }
        long delay = Math.min(RECONNECT_DELAY_MAX_MS, RECONNECT_DELAY_MS << Math.min(retries, 10));
        retries++;
        reconnectTask = ioThread.schedule(this::attemptConnect, delay, TimeUnit.MILLISECONDS);
    }

    private void readLoop(Link own) {
        // No heartbeats are sent or awaited, unlike the Pomelo protocol, so a link that goes
        // silent is only noticed when a read fails or the server closes it.
        int lostEvent = PC_EV_UNEXPECTED_DISCONNECT;
        String reason = "connection closed by server";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(own.socket.getInputStream(), UTF8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.length() == 0) {
                    continue;
                }
                JsonObject frame;
                try {
                    JsonElement parsed = new JsonParser().parse(line);
                    frame = parsed.getAsJsonObject();
                } catch (RuntimeException e) {
                    lostEvent = PC_EV_PROTO_ERROR;
                    reason = "bad frame";
                    break;
                }
                onFrame(own, frame);
            }
        } catch (IOException e) {
            reason = String.valueOf(e.getMessage());
        }
        synchronized (lock) {
            if (link != own) {
                return;
            }
            own.close();
            link = null;
            failPending(PC_RC_RESET);
            state = PC_ST_CONNECTING;
            retries = 0;
            postEvent(lostEvent, reason, null);
            scheduleReconnect();
        }
    }

    private void onFrame(Link own, JsonObject frame) {
        byte[] data = payloadOf(frame);
        synchronized (lock) {
            if (link != own) {
                return;
            }
            if (frame.has("id")) {
                final Pending p = pending.remove(frame.get("id").getAsInt());
                if (p == null) {
                    return;
                }
                if (p.timeout != null) {
                    p.timeout.cancel(false);
                }
                final byte[] reply = data;
                callbackThread.execute(() -> p.callback.handle(PC_RC_OK, reply));
            } else if (frame.has("route")) {
                postEvent(PC_EV_USER_DEFINED_PUSH, frame.get("route").getAsString(), data);
            }
        }
    }

    private static byte[] payloadOf(JsonObject frame) {
        byte[] raw;
        byte prefix;
        if (frame.has("bin")) {
            raw = Base64.getDecoder().decode(frame.get("bin").getAsString());
            prefix = '1';
        } else if (frame.has("body")) {
            raw = frame.get("body").getAsString().getBytes(UTF8);
            prefix = '0';
        } else {
            return null;
        }
        byte[] data = new byte[raw.length + 1];
        data[0] = prefix;
        System.arraycopy(raw, 0, data, 1, raw.length);
        return data;
    }

    // Called with lock held.
    private void failPending(final int rc) {
        final List<Pending> failed = new ArrayList<Pending>(pending.values());
        pending.clear();
        for (Pending p : failed) {
            if (p.timeout != null) {
                p.timeout.cancel(false);
            }
        }
        if (!failed.isEmpty()) {
            callbackThread.execute(() -> {
                for (Pending p : failed) {
                    p.callback.handle(rc, null);
                }
            });
        }
    }

    // Called with lock held; the handler list is read when the event is delivered.
    private void postEvent(final int ev, final String arg, final byte[] data) {
        if (logLevel <= 1 && ev != PC_EV_USER_DEFINED_PUSH) {
            System.err.println("pomelo: " + evToStr(ev) + " " + arg);
        }
        callbackThread.execute(() -> {
            List<StreamEventHandler> snapshot;
            synchronized (lock) {
                snapshot = new ArrayList<StreamEventHandler>(handlers.values());
            }
            for (StreamEventHandler handler : snapshot) {
                try {
                    handler.handle(ev, arg, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
