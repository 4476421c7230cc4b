/*
 * Stand-in for the game-logic server that the lobby reaches through the Pomelo client
 * (com.netease.pomelo.Client, see its stand-in for the line framing): the gate, the connector, the
 * lobby (rooms and players) and the relation (friends) handlers, with the pushes they send (the
 * user handler is in UserRoutes, game data, remarks and medals in ProfileRoutes, the mini-games'
 * prices, runs and leaderboards in MiniGameRoutes). One
 * plain TCP server on 127.0.0.1 serves as gate and connector at once. Everything it answers comes
 * from what it was sent: accounts from logins, rooms from gameCreated and the player routes,
 * friendships from applyFriend/handleFriendApply. Request fields and answer shapes follow the
 * callers (serverapi.NetLogicApi, mconline.core.callback.ConnectManager and the netgen beans).
 *
 * Answers carry "code": 200 on success; 401 when the connection has not logged in, 403 when the
 * caller may not do it, 404 when the room, relation or game is not found, 410 when the invited
 * friend is offline, 500 for a bad request or an unknown route. Asking a friend to be friends
 * answers 200 with isFriend true.
 *
 * Data outlive stop()/start() (accounts, tokens, friendships); rooms do not, since a room ends
 * when its host's connection goes away (the host re-creates it after logging in again).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameLogicServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String HOST = "127.0.0.1";

    /** A user as the server knows it; names come from registerUser or from what the user sends. */
    static final class Account {
        final long uid;
        String nickName = "";
        String avatarUrl = "";
        int sex = 1;
        final String createdAt = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Account(long uid) {
            this.uid = uid;
        }
    }

    /** A friend application (pending) or, once accepted, a friendship. */
    static final class Relation {
        final int id;
        final long from;
        final long to;
        final String playerName;
        boolean accepted;

        Relation(int id, long from, long to, String playerName) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.playerName = playerName;
        }

        long other(long uid) {
            return uid == from ? to : from;
        }
    }

    private final Object lock = new Object();
    private final List<ServerConnection> connections = new ArrayList<ServerConnection>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<Integer, LobbyRoom> rooms = new LinkedHashMap<Integer, LobbyRoom>();
    private final Map<Integer, Long> reservedGameIds = new HashMap<Integer, Long>();
    private final Map<Integer, Relation> relations = new LinkedHashMap<Integer, Relation>();
    final UserRoutes users = new UserRoutes(this);
    final ProfileRoutes profiles = new ProfileRoutes(this);
    private final NetcraftRoutes netcraft = new NetcraftRoutes(this);
    private final OverlayRoutes overlay = new OverlayRoutes(rooms);
    private final BaseWarRoutes baseWar = new BaseWarRoutes(this, rooms);
    /** The online servers (ServerRoutes): a run registers them here. */
    public final ServerRoutes servers = new ServerRoutes();
    /** Friend servers (DomainRoutes). */
    public final DomainRoutes domains = new DomainRoutes(this);
    /** The mini-games: prices and unlocks, reported runs and their boards, maps (and their HTTP side). */
    public final MiniGameRoutes miniGames = new MiniGameRoutes(this);
    /** Tribes (TribeRoutes). */
    public final TribeRoutes tribes = new TribeRoutes(this);
    private long nextUid = 10001;
    private int nextGameId = 1;
    private int nextRelationId = 1;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private int port;

    public GameLogicServer() {
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        synchronized (lock) {
            if (serverSocket != null) {
                throw new IllegalStateException("already started on port " + this.port);
            }
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
            serverSocket = socket;
            this.port = socket.getLocalPort();
            acceptThread = new Thread(() -> acceptLoop(socket), "gamelogic-accept-" + this.port);
            acceptThread.setDaemon(true);
            acceptThread.start();
            return this.port;
        }
    }

    /** Stops listening and closes every connection, so clients see the server go away. */
    public void stop() {
        Thread accept;
        synchronized (lock) {
            if (serverSocket == null) {
                return;
            }
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
            accept = acceptThread;
            acceptThread = null;
            for (ServerConnection c : connections) {
                c.close();
            }
            connections.clear();
            rooms.clear();
            reservedGameIds.clear();
        }
        try {
            accept.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Makes a login token known for a user, as the account service would, with the names the
     * friend routes show. A token never registered still logs in: a numeric token is taken as the
     * uid, any other gets a new uid of its own.
     */
    public void registerUser(long uid, String token, String nickName, String avatarUrl) {
        synchronized (lock) {
            tokens.put(token, uid);
            Account account = account(uid);
            account.nickName = nickName == null ? "" : nickName;
            account.avatarUrl = avatarUrl == null ? "" : avatarUrl;
        }
    }

    /** The user's sex (1 male, 2 female), as the account service sets it. */
    public void setSex(long uid, int sex) {
        synchronized (lock) {
            account(uid).sex = sex;
        }
    }

    /** How many players a Netcraft room holds (NetcraftRoutes), 0 when it is gone. */
    public int netcraftRoomMembers(int roomId) {
        synchronized (lock) {
            return netcraft.membersOf(roomId);
        }
    }

    /** Whether a connection of this user has entered (logged in at the connector). */
    public boolean isLoggedIn(long uid) {
        synchronized (lock) {
            return isOnline(uid);
        }
    }

    /**
     * Pushes a system message (onSysMsg, read as AnnouncementInfo) to every connected client, as
     * the real server does for its operators. Returns how many connections it went to.
     */
    public int pushSysMsg(String id, String msg, int version) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("msg", msg);
        data.addProperty("version", version);
        JsonObject body = new JsonObject();
        body.add("data", data);
        synchronized (lock) {
            for (ServerConnection c : connections) {
                c.push("onSysMsg", body);
            }
            return connections.size();
        }
    }

    /** The room list as the HTTP API serves it (GameListClient): every match, no paging. */
    JsonObject httpGameList(Map<String, String> query) {
        JsonObject b = new JsonObject();
        b.addProperty("gameMode", query.containsKey("gameMode") ? query.get("gameMode") : "0");
        b.addProperty("gameVer", query.containsKey("gameVer") ? query.get("gameVer") : "");
        synchronized (lock) {
            return gameList(b);
        }
    }

    // ---- network --------------------------------------------------------------------------

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                s.setTcpNoDelay(true);
                final ServerConnection c = new ServerConnection(s);
                synchronized (lock) {
                    if (serverSocket != socket) {
                        c.close();
                        return;
                    }
                    connections.add(c);
                }
                Thread reader = new Thread(() -> readLoop(c), "gamelogic-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(ServerConnection c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), UTF8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.length() == 0) {
                    continue;
                }
                JsonObject frame;
                try {
                    frame = new JsonParser().parse(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    break;
                }
                onFrame(c, frame);
            }
        } catch (IOException ignored) {
        }
        c.close();
        synchronized (lock) {
            if (connections.remove(c)) {
                onClosed(c);
            }
        }
    }

    private void onFrame(ServerConnection c, JsonObject frame) {
        String route = frame.has("route") ? frame.get("route").getAsString() : "";
        int id = frame.has("id") ? frame.get("id").getAsInt() : 0;
        synchronized (lock) {
            if (!connections.contains(c)) {
                return;
            }
            JsonObject answer;
            if (frame.has("bin")) {
                answer = binaryRoute(c, route, Base64.getDecoder().decode(frame.get("bin").getAsString()));
            } else {
                JsonObject body;
                try {
                    JsonElement parsed = new JsonParser().parse(frame.has("body") ? frame.get("body").getAsString() : "{}");
                    body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    body = null;
                }
                answer = body == null ? code(500, "body is not JSON") : route(c, route, body);
            }
            if (id != 0) {
                c.reply(id, answer);
            }
        }
    }

    // Called with lock held, after c was removed from connections.
    private void onClosed(ServerConnection c) {
        long uid = c.uid;
        if (uid == 0 || isOnline(uid)) {
            return;
        }
        netcraft.onClosed(uid);
        for (LobbyRoom room : new ArrayList<LobbyRoom>(rooms.values())) {
            if (room.creatorId == uid) {
                destroyRoom(room);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("friendId", uid);
        pushToFriends(uid, "onFriendOffline", body);
    }

    // ---- routing ----------------------------------------------------------------------------

    // Called with lock held.
    private JsonObject route(ServerConnection c, String route, JsonObject b) {
        switch (route) {
            case "gate.gateHandler.queryEntry":
                return queryEntry();
            case "connector.entryHandler.entry":
                return entry(c, b);
            case "connector.entryHandler.ping":
                return ping(b);
            case "connector.entryHandler.test":
                return echo(b);
            default:
                break;
        }
        if (c.uid == 0) {
            return code(401, "请先登录");
        }
        switch (route) {
            case "lobby.lobbyHandler.applyGameId":
                return applyGameId(c.uid);
            case "lobby.lobbyHandler.gameCreated":
                return gameCreated(c, b);
            case "lobby.lobbyHandler.gameList":
                return gameList(b);
            case "lobby.lobbyHandler.joinGame":
                return joinGame(c.uid, b);
            case "lobby.lobbyHandler.enterGame":
                return enterGame(c.uid, b);
            case "lobby.lobbyHandler.fastJoin":
                return fastJoin(c.uid, b);
            case "lobby.lobbyHandler.playerIn":
                return playerIn(c.uid, b);
            case "lobby.lobbyHandler.playerOut":
                return playerOut(c.uid, b);
            case "lobby.lobbyHandler.kickPlayer":
                return kickPlayer(c.uid, b);
            case "lobby.lobbyHandler.lockGame":
            case "lobby.lobbyHandler.reportMicState":
                return overlay.route(c.uid, route, b);
            case "lobby.lobbyHandler.updatePlayerNum":
                return updatePlayerNum(c.uid, b);
            case "lobby.lobbyHandler.leaveGame":
                return leaveGame(c.uid, b);
            case "lobby.lobbyHandler.gameDestoryed":
                return gameDestroyed(c.uid, b);
            case "lobby.lobbyHandler.queryGameById":
                return queryGameById(b);
            case "lobby.lobbyHandler.gameByCreatorIds":
                return gamesOf(idsOf(b, "creatorIds"), true);
            case "lobby.lobbyHandler.gameListByIds":
                return gamesOf(idsOf(b, "gameIds"), false);
            case "lobby.lobbyHandler.gameHostStatus":
                return gameHostStatus(c.uid, b);
            case "lobby.lobbyHandler.playerList":
                return playerList(b);
            case "relation.relationHandler.friendList":
                return friendList(c.uid, b);
            case "relation.relationHandler.applyList":
                return applyList(c.uid);
            case "relation.relationHandler.applyFriend":
                return applyFriend(c.uid, b);
            case "relation.relationHandler.handleFriendApply":
                return handleFriendApply(c.uid, b);
            case "relation.relationHandler.deleteFriend":
                return deleteFriend(c.uid, b);
            case "relation.relationHandler.inviteFriend":
            case "relation.relationHandler.inviteGame":
                return inviteGame(c.uid, b);
            case "relation.relationHandler.isFriend":
                return isFriend(c.uid, b);
            case "relation.relationHandler.friendsInfo":
                return friendsInfo(c.uid, b);
            case "relation.relationHandler.searchUser":
                return PlayerSearch.search(accounts.values(), b);
            case "user.userHandler.getUserNames":
            case "user.userHandler.getUserDetail":
            case "user.userHandler.getLikedHomeOwner":
            case "user.userHandler.likeHomeowner":
            case "user.userHandler.checkHasLiked":
                return users.route(c.uid, route, b);
            case "relation.relationHandler.setRemark":
            case "user.userHandler.getAchievements":
            case "user.userHandler.getUserAchievements":
            case "user.userHandler.reachAchievement":
                return profiles.route(c.uid, route, b);
            case "lobby.miniGameHandler.yWorldQuickStart":
            case "lobby.miniGameHandler.yWorldCreateRoom":
            case "lobby.miniGameHandler.yWorldHeartbeat":
            case "lobby.miniGameHandler.yWorldCancelHeartbeat":
            case "lobby.miniGameHandler.yWorldLeaveRoom":
            case "lobby.miniGameHandler.yWorldUserStat":
                return netcraft.route(c.uid, route, b);
            case "lobby.miniGameHandler.getTinyGame":
            case "lobby.miniGameHandler.reportTinyGameResult":
            case "rank.rankHandler.rankList":
            case "rank.rankHandler.myRank":
            case "rank.rankHandler.campRank":
                return miniGames.route(c.uid, route, b);

            default:
                if (route.startsWith("server.serverHandler.")) {
                    return servers.route(c.uid, route, b);
                }
                if (route.startsWith("domain.domainHandler.")) {
                    return domains.route(c.uid, route, b);
                }
                if (route.startsWith("lobby.baseWarHandler.")) {
                    return baseWar.route(c.uid, route, b);
                }
                if (route.startsWith("tribe.tribeHandler.")) {
                    return tribes.route(c.uid, route, b);
                }
                return code(500, "no handler for route " + route);
        }
    }

    // Called with lock held.
    private JsonObject binaryRoute(ServerConnection c, String route, byte[] data) {
        if (!"connector.entryHandler.gameDataTransfer".equals(route)) {
            return code(500, "no handler for route " + route);
        }
        if (c.uid == 0) {
            return code(401, "请先登录");
        }
        // The packet starts with the receiver's uid, 4 bytes little-endian (zcore TcpRequest).
        if (data.length < 4) {
            return code(500, "packet too short");
        }
        long target = (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (long) (data[3] & 0xff) << 24;
        int sent = 0;
        for (ServerConnection other : connections) {
            if (other.uid == target) {
                other.pushBinary("onGameData", data);
                sent++;
            }
        }
        return sent > 0 ? code(200, null) : code(404, "对方不在线");
    }

    // ---- connector ------------------------------------------------------------------------

    private JsonObject queryEntry() {
        JsonObject o = code(200, null);
        o.addProperty("host", HOST);
        o.addProperty("port", port);
        return o;
    }

    private JsonObject entry(ServerConnection c, JsonObject b) {
        String token = str(b, "token");
        if (token.length() == 0) {
            return code(500, "no token");
        }
        Long uid = tokens.get(token);
        if (uid == null) {
            uid = token.matches("[1-9][0-9]{0,17}") ? Long.parseLong(token) : nextUid++;
            tokens.put(token, uid);
        }
        account(uid);
        boolean wasOnline = isOnline(uid);
        c.uid = uid;
        if (!wasOnline) {
            JsonObject body = new JsonObject();
            body.addProperty("friendId", uid);
            pushToFriends(uid, "onFriendOnline", body);
        }
        JsonObject o = code(200, null);
        o.addProperty("uid", uid);
        return o;
    }

    /** Echoes the request; a host that sends gameId and ping also updates its room's ping. */
    private JsonObject ping(JsonObject b) {
        if (b.has("gameId") && b.has("ping")) {
            LobbyRoom room = rooms.get(num(b, "gameId"));
            if (room != null) {
                room.ping = num(b, "ping");
                JsonObject body = new JsonObject();
                body.addProperty("gameId", room.id);
                body.addProperty("ping", room.ping);
                pushToLoggedIn("onPingUpdated", body);
            }
        }
        return echo(b);
    }

    private JsonObject echo(JsonObject b) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("code", 200);
        return o;
    }

    // ---- lobby --------------------------------------------------------------------------------

    private JsonObject applyGameId(long uid) {
        int id = nextGameId++;
        reservedGameIds.put(id, uid);
        JsonObject o = code(200, null);
        o.addProperty("gameId", id);
        return o;
    }

    private JsonObject gameCreated(ServerConnection c, JsonObject b) {
        long uid = c.uid;
        int wanted = num(b, "gameId");
        int id;
        LobbyRoom old = wanted > 0 ? rooms.get(wanted) : null;
        Long reservedBy = reservedGameIds.get(wanted);
        if (wanted > 0 && (old == null || old.creatorId == uid) && (reservedBy == null || reservedBy == uid)) {
            // The host asks for an id it was given before (applyGameId, or a re-create after it
            // logged in again).
            id = wanted;
            nextGameId = Math.max(nextGameId, id + 1);
        } else {
            id = nextGameId++;
            old = null;
        }
        reservedGameIds.remove(id);
        for (LobbyRoom other : new ArrayList<LobbyRoom>(rooms.values())) {
            if (other.creatorId == uid && other.id != id) {
                destroyRoom(other);
            }
        }
        LobbyRoom room = new LobbyRoom(id, uid);
        if (old != null) {
            room.curPlayers = old.curPlayers;
            room.players.putAll(old.players);
            room.denied.addAll(old.denied);
            room.ping = old.ping;
        }
        room.name = str(b, "name");
        room.creatorName = str(b, "creatorName");
        room.gameVer = str(b, "gameVer");
        room.maxPlayers = num(b, "maxPlayers");
        room.password = str(b, "password");
        room.gameMap = str(b, "gameMap");
        room.mapSize = str(b, "mapSize");
        room.gameMode = num(b, "gameMode");
        room.creatorIcon = str(b, "creatorIcon");
        room.description = str(b, "description");
        room.matchVer = str(b, "matchVer");
        room.available = num(b, "available");
        room.ups = b.has("ups") ? num(b, "ups") : -1;
        room.appVerCode = num(b, "appVerCode");
        room.udpIp = str(b, "udpIp");
        room.udpPort = num(b, "udpPort");
        room.ip = c.remoteHost();
        room.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        rooms.put(id, room);
        Account account = account(uid);
        if (account.nickName.length() == 0) {
            account.nickName = room.creatorName;
        }
        if (account.avatarUrl.length() == 0) {
            account.avatarUrl = room.creatorIcon;
        }
        if (old == null) {
            pushInGame(uid, id);
            profiles.roomHosted(uid, id);
        }
        JsonObject o = code(200, null);
        o.addProperty("gameId", id);
        o.addProperty("udpIp", room.udpIp);
        o.addProperty("udpPort", room.udpPort);
        return o;
    }

    /** offset is the page number (the room list sends its page index), size the page length. */
    private JsonObject gameList(JsonObject b) {
        int mode = num(b, "gameMode");
        Set<String> versions = splitSet(str(b, "gameVer"));
        int size = num(b, "size");
        int page = Math.max(0, num(b, "offset"));
        List<LobbyRoom> matching = new ArrayList<LobbyRoom>();
        for (LobbyRoom room : rooms.values()) {
            if (mode > 0 && room.gameMode != mode) {
                continue;
            }
            // The rooms of the mini-games (modes from 12 up) are listed under their own mode only,
            // as the lobby's room list knows the world modes alone.
            if (mode == 0 && room.gameMode >= MiniGameRoutes.FIRST_GAME_MODE) {
                continue;
            }

            if (!versions.isEmpty() && !versions.contains(room.gameVer)) {
                continue;
            }
            matching.add(0, room);
        }
        JsonObject o = code(200, null);
        o.add("games", toArray(page(matching, page, size)));
        return o;
    }

    private JsonObject joinGame(long uid, JsonObject b) {
        profiles.joinAsked(uid);
        LobbyRoom room = rooms.get(num(b, "gameId"));
        String ver = str(b, "gameVer");
        JsonObject o = code(200, null);
        o.addProperty("available", room != null);
        o.addProperty("online", room != null && isOnline(room.creatorId));
        o.addProperty("deny", room != null && room.denied.contains(uid));
        o.addProperty("full", room != null && room.isFull() && !room.players.containsKey(uid));
        o.addProperty("match", room != null && (ver.length() == 0 || ver.equals(room.gameVer) || ver.equals(room.matchVer)));
        return o;
    }

    /** The host entering its own game marks the room as playing; anyone else joins it. */
    private JsonObject enterGame(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        if (room.creatorId == uid) {
            room.available = 1;
        } else {
            JsonObject refused = addPlayer(room, uid, str(b, "playerName"));
            if (refused != null) {
                return refused;
            }
        }
        JsonObject o = code(200, null);
        o.add("game", room.toJson());
        return o;
    }

    private JsonObject fastJoin(long uid, JsonObject b) {
        String matchVer = str(b, "matchVer");
        LobbyRoom best = null;
        for (LobbyRoom room : rooms.values()) {
            if (room.creatorId == uid || room.isFull() || room.password.length() > 0 || room.denied.contains(uid)
                    || !isOnline(room.creatorId)) {
                continue;
            }
            // The app sends its full game version here (CreateSearchActivity): a room matches by
            // its full or its short version, as in joinGame.
            if (matchVer.length() > 0 && !matchVer.equals(room.matchVer) && !matchVer.equals(room.gameVer)) {
                continue;
            }
            if (best == null || room.curPlayers > best.curPlayers) {
                best = room;
            }
        }
        // No room to join is an answer without a game, which the app tells as such.
        JsonObject o = code(200, null);
        if (best != null) {
            o.add("game", best.toJson());
        }
        return o;
    }

    private JsonObject playerIn(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        long playerId = b.has("playerId") ? numLong(b, "playerId") : uid;
        // NetLogicApi.reportPlayerJoin sends "name,versionCode".
        String name = str(b, "playerName");
        int comma = name.lastIndexOf(',');
        JsonObject refused = addPlayer(room, playerId, comma >= 0 ? name.substring(0, comma) : name);
        return refused != null ? refused : code(200, null);
    }

    private JsonObject playerOut(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        removePlayer(room, b.has("playerId") ? numLong(b, "playerId") : uid);
        return code(200, null);
    }

    private JsonObject kickPlayer(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        if (room.creatorId != uid) {
            return code(403, "只有房主才能踢出玩家");
        }
        long playerId = numLong(b, "playerId");
        room.denied.add(playerId);
        removePlayer(room, playerId);
        JsonObject body = new JsonObject();
        body.addProperty("gameId", room.id);
        pushToUser(playerId, "onKicked", body);
        return code(200, null);
    }

    private JsonObject updatePlayerNum(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        if (room.creatorId != uid) {
            return code(403, "只有房主才能上报玩家人数");
        }
        room.curPlayers = Math.max(0, num(b, "playerNum"));
        pushPlayerNum(room);
        return code(200, null);
    }

    private JsonObject leaveGame(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        if (room.creatorId == uid) {
            destroyRoom(room);
        } else {
            removePlayer(room, uid);
        }
        return code(200, null);
    }

    private JsonObject gameDestroyed(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        if (room.creatorId != uid) {
            return code(403, "只有房主才能结束游戏");
        }
        destroyRoom(room);
        return code(200, null);
    }

    private JsonObject queryGameById(JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        JsonObject o = code(200, null);
        o.add("game", room.toJson());
        return o;
    }

    private JsonObject gamesOf(Set<Long> ids, boolean byCreator) {
        List<LobbyRoom> found = new ArrayList<LobbyRoom>();
        for (LobbyRoom room : rooms.values()) {
            if (ids.contains(byCreator ? room.creatorId : (long) room.id)) {
                found.add(room);
            }
        }
        JsonObject o = code(200, null);
        o.add("games", toArray(found));
        return o;
    }

    /** The host reports its link quality (ups, errcnt: ShareActivity); anyone may read it. */
    private JsonObject gameHostStatus(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(b.has("gameId") ? num(b, "gameId") : num(b, "gameid"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        if (room.creatorId == uid) {
            if (b.has("ups")) {
                room.ups = num(b, "ups");
            }
            if (b.has("errcnt")) {
                room.errcnt = num(b, "errcnt");
            }
        }
        JsonObject o = code(200, null);
        o.addProperty("gameId", room.id);
        o.addProperty("online", isOnline(room.creatorId));
        o.addProperty("available", room.available);
        o.addProperty("ups", room.ups);
        o.addProperty("errcnt", room.errcnt);
        o.addProperty("curPlayers", room.curPlayers);
        return o;
    }

    private JsonObject playerList(JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        JsonArray players = new JsonArray();
        players.add(playerJson(room.creatorId, room.hostGameName.isEmpty() ? account(room.creatorId).nickName : room.hostGameName));
        for (Map.Entry<Long, String> p : room.players.entrySet()) {
            players.add(playerJson(p.getKey(), p.getValue()));
        }
        JsonObject o = code(200, null);
        o.add("players", players);
        return o;
    }

    JsonObject playerJson(long uid, String gameName) {
        Account a = account(uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", uid);
        o.addProperty("name", String.valueOf(uid));
        o.addProperty("gameName", gameName == null ? "" : gameName);
        o.addProperty("nickName", a.nickName);
        // A player without an avatar has none in the list (the overlay's image loader takes an
        // absent URL, not an empty one).
        if (a.avatarUrl.length() > 0) {
            o.addProperty("avatarUrl", a.avatarUrl);
        }
        o.addProperty("clientId", "p" + uid);
        o.addProperty("micStatus", overlay.micStatus(uid));
        return o;
    }

    // ---- relation -----------------------------------------------------------------------------

    /**
     * offset is the number of friends the caller has already loaded (MyFriendActivity and the
     * overlay's invite list both send it that way) and size the page length (all friends from
     * offset on when size is 0).
     */
    private JsonObject friendList(long uid, JsonObject b) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Relation r : relations.values()) {
            if (r.accepted && (r.from == uid || r.to == uid)) {
                all.add(friendJson(r.other(uid), r.id));
            }
        }
        int from = Math.min(Math.max(0, num(b, "offset")), all.size());
        int size = num(b, "size");
        int to = size <= 0 ? all.size() : (int) Math.min((long) from + size, all.size());
        JsonArray data = new JsonArray();
        for (JsonObject f : all.subList(from, to)) {
            data.add(f);
        }
        JsonObject o = code(200, null);
        o.add("data", data);
        o.add("remarks", profiles.remarksOf(uid));
        return o;
    }

    int friendCount(long uid) {
        int n = 0;
        for (Relation r : relations.values()) {
            if (r.accepted && (r.from == uid || r.to == uid)) {
                n++;
            }
        }
        return n;
    }

    JsonObject friendJson(long friendId, int relationId) {
        Account a = account(friendId);
        JsonObject f = new JsonObject();
        f.addProperty("relationId", relationId);
        f.addProperty("boxId", friendId);
        f.addProperty("nickName", a.nickName);
        f.addProperty("avatarUrl", a.avatarUrl);
        f.addProperty("sex", a.sex);
        // game: the room the friend plays in, 0 when online outside a room, -1 when offline
        f.addProperty("game", isOnline(friendId) ? gameOf(friendId) : -1);
        f.addProperty("online", isOnline(friendId));
        return f;
    }

    private JsonObject applyList(long uid) {
        JsonArray data = new JsonArray();
        for (Relation r : relations.values()) {
            if (!r.accepted && r.to == uid) {
                data.add(claimerJson(r));
            }
        }
        JsonObject o = code(200, null);
        o.add("data", data);
        return o;
    }

    private JsonObject claimerJson(Relation r) {
        Account a = account(r.from);
        JsonObject o = new JsonObject();
        o.addProperty("boxId", r.from);
        o.addProperty("relationId", r.id);
        o.addProperty("nickName", a.nickName);
        o.addProperty("playerName", r.playerName);
        o.addProperty("avatarUrl", a.avatarUrl);
        return o;
    }

    /**
     * Sent by FriendService.applyFriend (playerId is the user asked, playerName the applicant's
     * message) and by ServerApi.applyFriend, which also sends the applicant's avatarUrl.
     */
    private JsonObject applyFriend(long uid, JsonObject b) {
        long target = numLong(b, "playerId");
        if (target <= 0 || target == uid) {
            return code(500, "玩家ID无效");
        }
        if (str(b, "avatarUrl").length() > 0) {
            account(uid).avatarUrl = str(b, "avatarUrl");
        }
        Relation existing = relationBetween(uid, target);
        if (existing != null && existing.accepted) {
            JsonObject o = code(200, null);
            o.addProperty("relationId", existing.id);
            o.addProperty("isFriend", true);
            return o;
        }
        Relation r = existing != null && existing.from == uid ? existing : null;
        if (r == null) {
            r = new Relation(nextRelationId++, uid, target, str(b, "playerName"));
            relations.put(r.id, r);
        }
        pushToUser(target, "onApplyFriend", claimerJson(r));
        JsonObject o = code(200, null);
        o.addProperty("relationId", r.id);
        return o;
    }

    /** The application is named by relationId, or by the applicant's friendId (ServerApi). */
    private JsonObject handleFriendApply(long uid, JsonObject b) {
        Relation r = b.has("relationId") ? relations.get(num(b, "relationId")) : relationBetween(uid, numLong(b, "friendId"));
        if (r == null || r.accepted || r.to != uid) {
            return code(404, "好友申请不存在");
        }
        JsonObject o = code(200, null);
        if (num(b, "accept") != 0) {
            r.accepted = true;
            profiles.announce(r.from);
            profiles.announce(r.to);
            int game = gameOf(r.from);
            if (game > 0) {
                o.addProperty("game", game);
            }
        } else {
            relations.remove(r.id);
        }
        return o;
    }

    private JsonObject deleteFriend(long uid, JsonObject b) {
        Relation r = relations.get(num(b, "relationId"));
        if (r == null || !r.accepted || (r.from != uid && r.to != uid)) {
            r = relationBetween(uid, numLong(b, "friendId"));
        }
        if (r == null || !r.accepted) {
            return code(404, "你们还不是好友");
        }
        relations.remove(r.id);
        JsonObject body = new JsonObject();
        body.addProperty("friendId", uid);
        pushToUser(r.other(uid), "onDeleteFriend", body);
        return code(200, null);
    }

    private JsonObject inviteGame(long uid, JsonObject b) {
        LobbyRoom room = rooms.get(num(b, "gameId"));
        if (room == null) {
            return code(404, "房间不存在");
        }
        long friendId = numLong(b, "friendId");
        if (!isOnline(friendId)) {
            return code(410, "好友不在线");
        }
        String selfName = str(b, "selfName");
        JsonObject body = new JsonObject();
        body.addProperty("playerName", selfName.length() > 0 ? selfName : account(uid).nickName);
        body.add("game", room.toJson());
        pushToUser(friendId, "onInviteGame", body);
        return code(200, null);
    }

    private JsonObject isFriend(long uid, JsonObject b) {
        JsonArray data = new JsonArray();
        for (long id : idsOf(b, "playerIds")) {
            Relation r = relationBetween(uid, id);
            if (r != null && r.accepted) {
                data.add(id);
            }
        }
        JsonObject o = code(200, null);
        o.add("data", data);
        return o;
    }

    private JsonObject friendsInfo(long uid, JsonObject b) {
        JsonArray data = new JsonArray();
        for (long id : idsOf(b, "playerIds")) {
            Relation r = relationBetween(uid, id);
            data.add(friendJson(id, r != null && r.accepted ? r.id : 0));
        }
        JsonObject o = code(200, null);
        o.add("data", data);
        return o;
    }

    // ---- state helpers (lock held) --------------------------------------------------------------

    Account account(long uid) {
        Account a = accounts.get(uid);
        if (a == null) {
            a = new Account(uid);
            accounts.put(uid, a);
        }
        return a;
    }

    /** Whether the user has a logged-in connection. */
    public boolean isOnline(long uid) {
        synchronized (lock) {
            for (ServerConnection c : connections) {
                if (c.uid == uid) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The room a user hosts or plays in, or 0. */
    private int gameOf(long uid) {
        for (LobbyRoom room : rooms.values()) {
            if (room.creatorId == uid || room.players.containsKey(uid)) {
                return room.id;
            }
        }
        return 0;
    }

    Relation relationBetween(long a, long b) {
        for (Relation r : relations.values()) {
            if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject addPlayer(LobbyRoom room, long playerId, String gameName) {
        if (room.denied.contains(playerId)) {
            return code(403, "你已被踢出该房间");
        }
        if (overlay.refuses(room, playerId)) {
            return code(403, "房间已加锁");
        }
        if (room.players.containsKey(playerId)) {
            return null;
        }
        if (playerId == room.creatorId) {
            room.hostGameName = gameName;
            return null;
        }
        if (room.isFull()) {
            return code(403, "房间已满");
        }
        room.players.put(playerId, gameName);
        profiles.joined(playerId, room.id);
        room.curPlayers++;
        pushPlayerNum(room);
        pushInGame(playerId, room.id);
        return null;
    }

    private void removePlayer(LobbyRoom room, long playerId) {
        if (room.players.remove(playerId) == null) {
            return;
        }
        profiles.left(playerId);
        if (!room.denied.contains(playerId)) { // a kicked player's host has already sent the new count
            room.curPlayers = Math.max(1, room.curPlayers - 1);
        }
        pushPlayerNum(room);
        JsonObject body = new JsonObject();
        body.addProperty("friendId", playerId);
        pushToFriends(playerId, "onFriendOutGame", body);
    }

    private void destroyRoom(LobbyRoom room) {
        rooms.remove(room.id);
        profiles.roomEnded(room.creatorId, room.id);
        JsonObject destroyed = new JsonObject();
        destroyed.addProperty("gameId", room.id);
        List<Long> members = new ArrayList<Long>(room.players.keySet());
        for (long player : members) {
            profiles.left(player);
            pushToUser(player, "onGameDestoryed", destroyed);
        }
        members.add(0, room.creatorId);
        for (long member : members) {
            JsonObject body = new JsonObject();
            body.addProperty("friendId", member);
            pushToFriends(member, "onFriendOutGame", body);
        }
    }

    private void pushInGame(long uid, int gameId) {
        JsonObject body = new JsonObject();
        body.addProperty("friendId", uid);
        body.addProperty("gameId", gameId);
        pushToFriends(uid, "onFriendInGame", body);
    }

    private void pushPlayerNum(LobbyRoom room) {
        JsonObject body = new JsonObject();
        body.addProperty("gameId", room.id);
        body.addProperty("playerNum", room.curPlayers);
        pushToLoggedIn("onPlayerNumUpdated", body);
    }

    void pushToUser(long uid, String route, JsonObject body) {
        for (ServerConnection c : connections) {
            if (c.uid == uid) {
                c.push(route, body);
            }
        }
    }

    private void pushToFriends(long uid, String route, JsonObject body) {
        for (Relation r : relations.values()) {
            if (r.accepted && (r.from == uid || r.to == uid)) {
                pushToUser(r.other(uid), route, body);
            }
        }
    }

    private void pushToLoggedIn(String route, JsonObject body) {
        for (ServerConnection c : connections) {
            if (c.uid != 0) {
                c.push(route, body);
            }
        }
    }

    // ---- JSON helpers -------------------------------------------------------------------------

    static JsonObject code(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (desc != null) {
            o.addProperty("desc", desc);
        }
        return o;
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long numLong(JsonObject b, String key) {
        try {
            JsonElement e = b.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static int num(JsonObject b, String key) {
        return (int) numLong(b, key);
    }

    /** Ids sent as one comma-separated string ("3,5,8"), as NetLogicApi does. */
    static Set<Long> idsOf(JsonObject b, String key) {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (String part : splitSet(str(b, key))) {
            try {
                ids.add(Long.parseLong(part));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    private static Set<String> splitSet(String text) {
        Set<String> parts = new LinkedHashSet<String>();
        for (String part : text.split(",")) {
            if (part.trim().length() > 0) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) {
            return all;
        }
        int from = (int) Math.min((long) page * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static JsonArray toArray(List<LobbyRoom> list) {
        JsonArray a = new JsonArray();
        for (LobbyRoom room : list) {
            a.add(room.toJson());
        }
        return a;
    }
}
