// Stand-in for the game's native core: the libraries libmcnetwork, libsubstrate and libmccore
// that com.duowan.zaltalix.core.McGameAgent loads, reached through its native methods
// call(String...) and setCallbackClass(Class). The JNI glue in stubs/native/mcnetwork.c forwards
// both here. A plain stand-in: no game runs and nothing goes over the network. It keeps the state
// that McGameAgent's commands imply and reports back through the callback class
// (Cpp2Jvm.call(String[])) where the core would report something:
//   remoteInit  the game side is up and the local player enters the world: asks "getMpUserName"
//               for the player's name, then reports onEvent/onGameEnter and
//               onEvent/onPlayerListChanged <count>;
//   kickOutPlayer  a player who was in the world leaves it: onEvent/onPlayerListChanged <count>;
//   stop        a world that was entered is left: onEvent/onGameLeave.
// playerJoins (called from outside, as the network would) puts another player into the entered
// world and reports onEvent/onPlayerListChanged <count>; playerLeaves takes him out again.
// For the in-game overlay it keeps the chat lines said in the game (sendChatMessage), the camera
// perspective, the world's game mode (survival until set), and writes a plain picture of the
// screen as a PNG where takeScreenShot asks (the game's controls drawn as a bar unless hidden).
// What the mini-games do to the world (items, armor, effects, skins, positions, mobs) and what
// happens in it (a player killed or hit) is GameWorld's.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GameCore {

    /**
     * startAsPlayer answers with the port of a local endpoint that the game then joins as
     * 127.0.0.1:<port>. The stand-in hands them out from here on, one per call.
     */
    static final int FIRST_LOCAL_PORT = 19133;

    private static final String[] NONE = new String[0];

    private static Class<?> callbackClass;

    private static boolean initialized;
    /** The value init was given; callers pass the user id (or 0 before login). */
    private static int localId;
    private static int maxPlayerCount;
    private static String udpHost;
    private static int udpPort;
    private static final List<String> openedSo = new ArrayList<String>();
    private static boolean patched;
    private static boolean hasSkin;
    private static int skinId;

    /** "idle", "host" (startAsHost) or "player" (startAsPlayer). */
    private static String mode = "idle";
    private static String host;
    private static int port;
    private static int joinId;
    private static boolean skinVerify;
    private static int nextLocalPort = FIRST_LOCAL_PORT;
    private static int localPort;

    private static boolean remoteReady;
    private static boolean clientSideNetwork;
    private static boolean editor;
    private static int retryTimes;
    private static boolean inWorld;
    private static int handShakesSent;

    /** The local player's name in the world. */
    private static String localName = "";

    /** Players in the world: name to id, as getPlayerList reports them. */
    private static final Map<String, String> players = new TreeMap<String, String>();

    /** Chat lines said in the game, "text" for the local chat, "*text" when said to the world. */
    private static final List<String> chat = new ArrayList<String>();
    private static int perspective;
    private static int gameMode;
    private static int screenShots;
    private static boolean voiceFrameLoaded;

    /** P2P peers by user id: handshakes and pings sent to each. */
    private static final Map<Integer, int[]> peers = new TreeMap<Integer, int[]>();

    private GameCore() {
    }

    /**
     * McGameAgent.setCallbackClass: the class whose static call(String[]) receives the reports.
     */
    public static synchronized void setCallbackClass(Class<?> clazz) {
        callbackClass = clazz;
    }

    /**
     * McGameAgent.call: args[0] is the command, the rest its arguments, all as strings. Commands
     * without an answer return an empty array. An unknown command throws.
     */
    public static String[] call(String[] args) {
        String command = args[0];
        if ("remoteInit".equals(command)) {
            // The name comes from the app side before the state is locked, so a callback that
            // calls back into the core cannot block.
            String[] name = report("getMpUserName");
            int count = enterWorld(args, name.length > 0 ? name[0] : "");
            report("onEvent", "onGameEnter");
            report("onEvent", "onPlayerListChanged", String.valueOf(count));
            return NONE;
        }
        if ("kickOutPlayer".equals(command)) {
            int count = kick(Integer.parseInt(args[1]));
            if (count >= 0) {
                report("onEvent", "onPlayerListChanged", String.valueOf(count));
            }
            return NONE;
        }
        if ("stop".equals(command)) {
            if (stop()) {
                report("onEvent", "onGameLeave");
            }
            return NONE;
        }
        return apply(args);
    }

    private static synchronized String[] apply(String[] args) {
        String command = args[0];
        if ("init".equals(command)) {
            initialized = true;
            localId = Integer.parseInt(args[1]);
        } else if ("openSo".equals(command)) {
            openedSo.add(args[1]);
        } else if ("setUdpHostPort".equals(command)) {
            udpHost = args[1];
            udpPort = Integer.parseInt(args[2]);
        } else if ("setMaxPlayerCount".equals(command)) {
            maxPlayerCount = Integer.parseInt(args[1]);
        } else if ("patch".equals(command)) {
            patched = true;
            hasSkin = Boolean.parseBoolean(args[1]);
            skinId = Integer.parseInt(args[2]);
        } else if ("startAsHost".equals(command)) {
            mode = "host";
            host = args[1];
            port = Integer.parseInt(args[2]);
        } else if ("startAsPlayer".equals(command)) {
            mode = "player";
            joinId = Integer.parseInt(args[1]);
            skinVerify = Boolean.parseBoolean(args[2]);
            host = args[3];
            port = Integer.parseInt(args[4]);
            localPort = nextLocalPort++;
            return new String[]{String.valueOf(localPort)};
        } else if ("getPlayerList".equals(command)) {
            String[] list = new String[players.size() * 2];
            int i = 0;
            for (Map.Entry<String, String> e : players.entrySet()) {
                list[i++] = e.getKey();
                list[i++] = e.getValue();
            }
            return list;
        } else if ("phandshake".equals(command)) {
            peer(Integer.parseInt(args[1]))[0]++;
        } else if ("pping".equals(command)) {
            peer(Integer.parseInt(args[1]))[1]++;
        } else if ("premove".equals(command)) {
            peers.remove(Integer.parseInt(args[1]));
        } else if ("sendHandShake".equals(command)) {
            handShakesSent++;
        } else if ("sendChatMessage".equals(command)) {
            chat.add(Boolean.parseBoolean(args[2]) ? "*" + args[1] : args[1]);
        } else if ("getGameMode".equals(command)) {
            return new String[]{String.valueOf(gameMode)};
        } else if ("setGameMode".equals(command)) {
            gameMode = Integer.parseInt(args[1]);
        } else if ("getPerspective".equals(command)) {
            return new String[]{String.valueOf(perspective)};
        } else if ("setPerspective".equals(command)) {
            perspective = Integer.parseInt(args[1]);
        } else if ("takeScreenShot".equals(command)) {
            writeScreen(Boolean.parseBoolean(args[1]), args[2]);
            screenShots++;
        } else if ("onMainFrameLoaded".equals(command)) {
            voiceFrameLoaded = true;
        } else if (GameWorld.handles(command)) {
            return GameWorld.apply(args, localName);
        } else if ("recycle".equals(command)) {
            clearSession();
            openedSo.clear();
            patched = false;
            remoteReady = false;
        } else {
            throw new IllegalArgumentException("unknown game core command: " + command);
        }
        return NONE;
    }

    /**
     * The state the commands so far have left, by name, for checks from outside (the real core
     * offers no such view). "peers" lists "id:handshakes/pings", comma-separated.
     */
    public static synchronized Map<String, String> snapshot() {
        Map<String, String> s = new TreeMap<String, String>();
        s.put("initialized", String.valueOf(initialized));
        s.put("localId", String.valueOf(localId));
        s.put("maxPlayerCount", String.valueOf(maxPlayerCount));
        s.put("udpHost", String.valueOf(udpHost));
        s.put("udpPort", String.valueOf(udpPort));
        s.put("openedSo", openedSo.toString());
        s.put("patched", String.valueOf(patched));
        s.put("hasSkin", String.valueOf(hasSkin));
        s.put("skinId", String.valueOf(skinId));
        s.put("mode", mode);
        s.put("host", String.valueOf(host));
        s.put("port", String.valueOf(port));
        s.put("joinId", String.valueOf(joinId));
        s.put("skinVerify", String.valueOf(skinVerify));
        s.put("localPort", String.valueOf(localPort));
        s.put("remoteReady", String.valueOf(remoteReady));
        s.put("clientSideNetwork", String.valueOf(clientSideNetwork));
        s.put("editor", String.valueOf(editor));
        s.put("retryTimes", String.valueOf(retryTimes));
        s.put("inWorld", String.valueOf(inWorld));
        s.put("handShakesSent", String.valueOf(handShakesSent));
        StringBuilder p = new StringBuilder();
        for (Map.Entry<Integer, int[]> e : peers.entrySet()) {
            p.append(p.length() == 0 ? "" : ",").append(e.getKey())
                    .append(':').append(e.getValue()[0]).append('/').append(e.getValue()[1]);
        }
        s.put("peers", p.toString());
        s.put("chat", chat.toString());
        s.put("perspective", String.valueOf(perspective));
        s.put("gameMode", String.valueOf(gameMode));
        s.put("screenShots", String.valueOf(screenShots));
        s.put("voiceFrameLoaded", String.valueOf(voiceFrameLoaded));
        GameWorld.snapshot(s);
        return s;
    }

    /**
     * The "screen": sky over ground, with the hotbar unless the game's controls are hidden.
     */
    private static void writeScreen(boolean hideGui, String path) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 180,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 320; x++) {
                boolean bar = !hideGui && y >= 160 && y < 176 && x >= 96 && x < 224;
                img.setRGB(x, y, bar ? 0x404040 : y < 110 ? 0x78A7FF : 0x5B8731);
            }
        }
        try {
            javax.imageio.ImageIO.write(img, "png", new java.io.File(path));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot write screenshot " + path, e);
        }
    }

    private static int[] peer(int userId) {
        int[] counts = peers.get(userId);
        if (counts == null) {
            counts = new int[2];
            peers.put(userId, counts);
        }
        return counts;
    }

    /**
     * remoteInit(clientSideNetwork, isEditor, retryTimes): returns the number of players in the
     * world once the local player is in it.
     */
    private static synchronized int enterWorld(String[] args, String name) {
        remoteReady = true;
        clientSideNetwork = Boolean.parseBoolean(args[1]);
        editor = Boolean.parseBoolean(args[2]);
        retryTimes = Integer.parseInt(args[3]);
        inWorld = true;
        players.put(name, String.valueOf(localId));
        localName = name;
        return players.size();
    }

    /**
     * Another player's game connects to the world (the host's, or a player joining): he is in the
     * player list from now on, and the count is reported as the core reports it.
     */
    public static void playerJoins(String name, int id) {
        int count;
        synchronized (GameCore.class) {
            players.put(name, String.valueOf(id));
            count = players.size();
        }
        report("onEvent", "onPlayerListChanged", String.valueOf(count));
    }

    /** Another player's game leaves the world (as the network would tell): reported like a kick. */
    public static void playerLeaves(int id) {
        int count = kick(id);
        if (count >= 0) {
            report("onEvent", "onPlayerListChanged", String.valueOf(count));
        }
    }

    /**
     * Returns the number of players left, or -1 when no player had that id.
     */
    private static synchronized int kick(int id) {
        String value = String.valueOf(id);
        boolean removed = false;
        for (Iterator<Map.Entry<String, String>> it = players.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(value)) {
                it.remove();
                removed = true;
            }
        }
        return removed ? players.size() : -1;
    }

    /**
     * Ends the session; returns whether a world had been entered.
     */
    private static synchronized boolean stop() {
        boolean left = inWorld;
        clearSession();
        return left;
    }

    private static void clearSession() {
        inWorld = false;
        GameWorld.clear();
        chat.clear();
        players.clear();
        peers.clear();
        mode = "idle";
        host = null;
        port = 0;
        joinId = 0;
        localPort = 0;
    }

    /**
     * Calls the callback class's static call(String[]); before one is set, nothing is reported.
     */
    static String[] report(String... args) {
        Class<?> target;
        synchronized (GameCore.class) {
            target = callbackClass;
        }
        if (target == null) {
            return NONE;
        }
        try {
            Method m = target.getMethod("call", String[].class);
            String[] ret = (String[]) m.invoke(null, (Object) args);
            return ret == null ? NONE : ret;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("callback failed: " + args[0], e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("callback class has no static call(String[])", e);
        }
    }
}
