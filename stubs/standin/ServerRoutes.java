/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the server handler, that
 * is the online (public) servers as serverapi.ServerApi3 calls them. It holds the servers a run
 * registers (register, or an owner's application approved on the HTTP stand-in), and keeps from
 * the requests each user's collection, joins and ratings. Whether a server is up and how many
 * play on it are what the run sets (setState): the stand-in runs no game server.
 *
 *   server.serverHandler.searchServers       keyword, offset, size -> numFound, servers (name matches)
 *   server.serverHandler.getServerList       gameVer, tag (either "" = any) | ids -> servers
 *   server.serverHandler.getCollectedServers offset, size -> servers, newest first
 *   server.serverHandler.getServerDetail     sid -> server, collected
 *   server.serverHandler.collectServer       sid, action (1 collect, 0 drop)
 *   server.serverHandler.getServerMark       sid -> played, score (the user's rating, 0 none)
 *   server.serverHandler.evaluateServer      sid, score 1..5; 3000 before the user joined it
 *   server.serverHandler.joinServer          sid, gameVer -> online, match, full (a join is kept
 *                                            when all three allow it)
 *   server.serverHandler.getPlayerNum        sid -> cnt (-1 while it is down)
 *
 * Lists hold valid servers only, best score first, except the ids form, which answers each known
 * id. code 404: no such server; 500: bad input.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerRoutes {

    static final int FORBIDDEN_TO_RATE = 3000;

    private static final class OnlineServer {
        final int id;
        long owner;
        String name;
        String description = "";
        String author = "";
        String contract = "";
        String qq = "";
        String host;
        int port;
        String gameVer;
        List<Integer> tagIds = new ArrayList<Integer>();
        List<String> snapshots = new ArrayList<String>();
        String serverType = "";
        int maxPlayers;
        int showIpPort;
        int certified;
        boolean online = true;
        int players;
        boolean valid = true;
        final Map<Long, Integer> ratings = new HashMap<Long, Integer>();

        OnlineServer(int id) {
            this.id = id;
        }

        float score() {
            if (ratings.isEmpty()) {
                return 0f;
            }
            int sum = 0;
            for (int r : ratings.values()) {
                sum += r;
            }
            return Math.round(sum * 10f / ratings.size()) / 10f;
        }

        boolean runs(String clientVersion) {
            for (String v : gameVer.split("[,/]")) {
                v = v.trim();
                if (!v.isEmpty() && (clientVersion.equals(v) || clientVersion.startsWith(v + "."))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Map<Integer, OnlineServer> servers = new LinkedHashMap<Integer, OnlineServer>();
    private final Map<Long, List<Integer>> collections = new HashMap<Long, List<Integer>>();
    private final Map<Long, Set<Integer>> joined = new HashMap<Long, Set<Integer>>();
    private int nextId = 101;

    /**
     * Lists a server, up and empty, unrated; gameVer names the versions it runs ("0.14,0.15").
     * Returns its id.
     */
    public synchronized int register(String name, String description, String host, int port, String gameVer,
                                     int maxPlayers, int... tagIds) {
        OnlineServer s = new OnlineServer(nextId++);
        s.name = name;
        s.description = description;
        s.host = host;
        s.port = port;
        s.gameVer = gameVer;
        s.maxPlayers = maxPlayers;
        for (int tag : tagIds) {
            s.tagIds.add(tag);
        }
        servers.put(s.id, s);
        return s.id;
    }

    /** A server owner's server as the owner routes approved it (see ServerOwnerRoutes). */
    synchronized int registerOwned(long owner, Map<String, String> form, int serverId) {
        OnlineServer s = serverId > 0 && servers.containsKey(serverId) ? servers.get(serverId)
                : new OnlineServer(nextId++);
        s.owner = owner;
        s.certified = 1;
        s.name = form.get("name");
        s.description = form.get("description");
        s.author = form.get("author");
        s.contract = form.get("contract");
        s.qq = form.get("qq");
        s.host = form.get("host");
        s.port = parse(form.get("port"));
        s.maxPlayers = parse(form.get("maxPlayer"));
        s.gameVer = form.get("gameVer");
        s.showIpPort = parse(form.get("showIpPort"));
        s.tagIds.clear();
        for (String t : form.get("tagIds").split(",")) {
            if (!t.trim().isEmpty()) {
                s.tagIds.add(parse(t.trim()));
            }
        }
        s.snapshots.clear();
        for (String url : form.get("snapshots").split(",")) {
            if (!url.trim().isEmpty()) {
                s.snapshots.add(url.trim());
            }
        }
        servers.put(s.id, s);
        return s.id;
    }

    /** Whether the server is up, and how many play on it now. */
    public synchronized void setState(int id, boolean online, int players) {
        OnlineServer s = servers.get(id);
        s.online = online;
        s.players = players;
    }

    /** A server taken off the lists (lists of ids still answer it, marked invalid). */
    public synchronized void invalidate(int id) {
        servers.get(id).valid = false;
    }

    public synchronized void setSnapshots(int id, String... urls) {
        servers.get(id).snapshots = new ArrayList<String>(Arrays.asList(urls));
    }

    public synchronized void setServerType(int id, String type) {
        servers.get(id).serverType = type;
    }

    /** The users who joined the server through joinServer. */
    public synchronized Set<Long> joinsOf(int id) {
        Set<Long> users = new HashSet<Long>();
        for (Map.Entry<Long, Set<Integer>> e : joined.entrySet()) {
            if (e.getValue().contains(id)) {
                users.add(e.getKey());
            }
        }
        return users;
    }

    synchronized JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "server.serverHandler.searchServers":
                return search(str(b, "keyword"), GameLogicServer.num(b, "offset"), GameLogicServer.num(b, "size"));
            case "server.serverHandler.getServerList":
                return b.has("ids") ? listByIds(str(b, "ids")) : list(str(b, "gameVer"), str(b, "tag"));
            case "server.serverHandler.getCollectedServers":
                return collected(uid, GameLogicServer.num(b, "offset"), GameLogicServer.num(b, "size"));
            default:
                break;
        }
        OnlineServer s = servers.get(GameLogicServer.num(b, "sid"));
        if (s == null) {
            return GameLogicServer.code(404, "服务器不存在");
        }
        switch (route) {
            case "server.serverHandler.getServerDetail":
                JsonObject detail = GameLogicServer.code(200, null);
                detail.add("server", detailJson(s));
                detail.addProperty("collected", collectionOf(uid).contains(s.id));
                return detail;
            case "server.serverHandler.collectServer":
                return collect(uid, s, GameLogicServer.num(b, "action"));
            case "server.serverHandler.getServerMark":
                JsonObject mark = GameLogicServer.code(200, null);
                mark.addProperty("played", joinedBy(uid).contains(s.id));
                Integer score = s.ratings.get(uid);
                mark.addProperty("score", score == null ? 0 : score);
                return mark;
            case "server.serverHandler.evaluateServer":
                return evaluate(uid, s, GameLogicServer.num(b, "score"));
            case "server.serverHandler.joinServer":
                return join(uid, s, str(b, "gameVer"));
            case "server.serverHandler.getPlayerNum":
                JsonObject num = GameLogicServer.code(200, null);
                num.addProperty("cnt", s.online ? s.players : -1);
                return num;
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    private JsonObject search(String keyword, int offset, int size) {
        List<OnlineServer> found = new ArrayList<OnlineServer>();
        for (OnlineServer s : byScore()) {
            if (!keyword.isEmpty() && s.name.toLowerCase().contains(keyword.toLowerCase())) {
                found.add(s);
            }
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("numFound", found.size());
        o.add("servers", simpleArray(slice(found, offset, size)));
        return o;
    }

    private JsonObject list(String gameVer, String tag) {
        List<OnlineServer> found = new ArrayList<OnlineServer>();
        for (OnlineServer s : byScore()) {
            boolean verOk = gameVer.isEmpty() || Arrays.asList(s.gameVer.split("[,/]")).contains(gameVer);
            boolean tagOk = tag.isEmpty() || s.tagIds.contains(parse(tag));
            if (verOk && tagOk) {
                found.add(s);
            }
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("servers", simpleArray(found));
        return o;
    }

    private JsonObject listByIds(String ids) {
        List<OnlineServer> found = new ArrayList<OnlineServer>();
        for (String id : ids.split(",")) {
            OnlineServer s = id.trim().isEmpty() ? null : servers.get(parse(id.trim()));
            if (s != null) {
                found.add(s);
            }
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("servers", simpleArray(found));
        return o;
    }

    private JsonObject collected(long uid, int offset, int size) {
        List<OnlineServer> found = new ArrayList<OnlineServer>();
        for (int id : collectionOf(uid)) {
            found.add(servers.get(id));
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("servers", simpleArray(slice(found, offset, size)));
        return o;
    }

    private JsonObject collect(long uid, OnlineServer s, int action) {
        List<Integer> mine = collectionOf(uid);
        mine.remove(Integer.valueOf(s.id));
        if (action == 1) {
            mine.add(0, s.id);
        }
        return GameLogicServer.code(200, null);
    }

    private JsonObject evaluate(long uid, OnlineServer s, int score) {
        if (score < 1 || score > 5) {
            return GameLogicServer.code(500, "评分须为1到5星");
        }
        if (!joinedBy(uid).contains(s.id)) {
            return GameLogicServer.code(FORBIDDEN_TO_RATE, "加入过服务器后才能评价");
        }
        s.ratings.put(uid, score);
        return GameLogicServer.code(200, null);
    }

    private JsonObject join(long uid, OnlineServer s, String gameVer) {
        boolean match = s.runs(gameVer);
        boolean full = s.players >= s.maxPlayers;
        if (s.online && match && !full) {
            joinedBy(uid).add(s.id);
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("online", s.online);
        o.addProperty("match", match);
        o.addProperty("full", full);
        return o;
    }

    private List<OnlineServer> byScore() {
        List<OnlineServer> list = new ArrayList<OnlineServer>();
        for (OnlineServer s : servers.values()) {
            if (s.valid) {
                list.add(s);
            }
        }
        list.sort((a, c) -> Float.compare(c.score(), a.score()));
        return list;
    }

    private List<Integer> collectionOf(long uid) {
        List<Integer> mine = collections.get(uid);
        if (mine == null) {
            mine = new ArrayList<Integer>();
            collections.put(uid, mine);
        }
        return mine;
    }

    private Set<Integer> joinedBy(long uid) {
        Set<Integer> mine = joined.get(uid);
        if (mine == null) {
            mine = new HashSet<Integer>();
            joined.put(uid, mine);
        }
        return mine;
    }

    private static <T> List<T> slice(List<T> all, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = size <= 0 ? all.size() : Math.min(from + size, all.size());
        return new ArrayList<T>(all.subList(from, to));
    }

    private static JsonArray simpleArray(List<OnlineServer> list) {
        JsonArray a = new JsonArray();
        for (OnlineServer s : list) {
            JsonObject o = common(s);
            o.addProperty("snapshots", s.snapshots.isEmpty() ? "" : s.snapshots.get(0));
            a.add(o);
        }
        return a;
    }

    private static JsonObject detailJson(OnlineServer s) {
        JsonObject o = common(s);
        o.addProperty("boxId", s.owner);
        o.addProperty("description", s.description);
        o.addProperty("author", s.author);
        o.addProperty("contract", s.contract);
        o.addProperty("qq", s.qq);
        o.addProperty("serverType", s.serverType);
        o.addProperty("showIpPort", s.showIpPort);
        JsonArray snapshots = new JsonArray();
        for (String url : s.snapshots) {
            snapshots.add(url);
        }
        o.add("snapshots", snapshots);
        return o;
    }

    private static JsonObject common(OnlineServer s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("score", s.score());
        o.addProperty("host", s.host);
        o.addProperty("port", s.port);
        JsonArray tags = new JsonArray();
        for (int t : s.tagIds) {
            tags.add(t);
        }
        o.add("tagIds", tags);
        o.addProperty("certified", s.certified);
        o.addProperty("online", s.online ? 1 : 0);
        o.addProperty("curPlayerCnt", s.online ? s.players : -1);
        o.addProperty("maxPlayerCnt", s.maxPlayers);
        o.addProperty("status", s.valid ? 1 : 0);
        o.addProperty("gameVer", s.gameVer);
        return o;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
