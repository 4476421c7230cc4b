/*
 * Part of the stand-ins for the game-logic server (see GameLogicServer) and the HTTP API (see
 * ApiServer): the lobby side of the mini-games.
 *
 * Game-logic routes (every call runs with that server's lock held):
 *   lobby.miniGameHandler.getTinyGame {gameId}        -> data {price, privilege, ...}: the game's
 *       price as its product costs, and privilege when the user bought it or is a VIP
 *   lobby.miniGameHandler.reportTinyGameResult {miniGameId} -> the result of a run, as the overlay
 *       sends it: JSON {start, end, type, data: [{uid, score|kill|win, combo, camp, role, ...}]}
 *       (or data {players|data: [...], winner}: see playersOf)
 *   rank.rankHandler.rankList {type, rankType, offset, size}, rank.rankHandler.myRank {type,
 *       rankType}, rank.rankHandler.campRank {type}: boards ranked from the reported runs
 * HTTP routes:
 *   GET /rank/list?type&rankType&offset&size, GET /rank/mine?type&rankType&uid (GameRankApi)
 *   GET /tinygame/maps?type&token (MapResourceApi), GET /tinygame/mapfile/{id}: the map's file
 *   GET /adgame/detail?bannerId (AdGameApi), GET /adgame/apk/{bannerId}: the promoted game's APK
 *   GET /tinygame/store/categories|commodities|props?type (tinygame.store.StoreApi): a mini-game's
 *       store, with how many of each good the user bought on the pay screen
 *   GET /store/categories, GET /store/products?categoryId&token, POST /store/exchange (store.StoreApi):
 *       the charm store, where the user's charm (setCharm) buys goods for good or for some days
 *
 * A board (rankType 1 the week, 2 the month, any other all time) sums each player's rows of the
 * runs reported in that time: score (the row's score, else its kills, else its wins), wins and
 * matches; maxKill is the best kills (or combo) of one run; role, skill, camp and hero are the
 * last run's.
 * Players rank by score, and on red versus blue (type 12) by wins; the endless game's board (type
 * 21) ranks whole runs by how long their team held out (the run's cost, else end - start). The
 * pay service tells this part what each user bought (PayRoutes.Listener), so that no call here
 * waits on its lock.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MiniGameRoutes implements PayRoutes.Listener {
    private static final long DAY_MS = 24L * 3600 * 1000;
    /** The first room mode of a mini-game (red versus blue); the world rooms' modes are below it. */
    static final int FIRST_GAME_MODE = 12;
    private static final int RED_BLUE = 12;

    /** The endless game ranks whole runs: how long (cost, ms) each team held out. */
    private static final int ENDLESS = 21;

    /** One player's row of one reported run. */
    private static final class Row {
        final long time;
        final int type;
        final long uid;
        final JsonObject fields;
        final String nickName;
        final String avatarUrl;

        Row(long time, int type, long uid, JsonObject fields, String nickName, String avatarUrl) {
            this.time = time;
            this.type = type;
            this.uid = uid;
            this.fields = fields;
            this.nickName = nickName;
            this.avatarUrl = avatarUrl;
        }
    }

    private static final class GameMap {
        final int type;
        final JsonObject info = new JsonObject();
        final byte[] file;
        int downloads;

        GameMap(int type, byte[] file) {
            this.type = type;
            this.file = file;
        }
    }

    private final GameLogicServer server;
    private ApiServer api;
    private final Gson gson = new Gson();
    private final List<Row> rows = new ArrayList<>();
    private final List<JsonObject> endlessRuns = new ArrayList<>();
    private final Map<Integer, Integer> gamePrices = new HashMap<>();
    private final Map<Integer, GameMap> maps = new LinkedHashMap<>();
    private final Map<Long, Map<Integer, Integer>> bought = new HashMap<>();
    private final Map<Long, Long> vipUntil = new HashMap<>();
    private final Map<Integer, JsonObject> adGames = new HashMap<>();
    private final Map<Integer, byte[]> apks = new HashMap<>();
    /** The mini-games' stores: type, then category, then its goods (commodity and prop). */
    private final Map<Integer, Map<String, List<JsonObject[]>>> stores = new HashMap<>();
    /** The charm store: categories by id, and their goods. */
    private final Map<Integer, String> charmCategories = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> charmGoods = new HashMap<>();
    private final Map<Long, Integer> charm = new HashMap<>();
    /** What each user got from the charm store: good id -> count, and -> the end of a timed good. */
    private final Map<Long, Map<Integer, Integer>> charmOwned = new HashMap<>();
    private final Map<Long, Map<Integer, Long>> charmUntil = new HashMap<>();

    MiniGameRoutes(GameLogicServer server) {
        this.server = server;
    }

    void link(ApiServer api) {
        this.api = api;
        api.pay.setListener(this);
    }

    // ---- the operator's catalogue, set by the start or a test ----

    /** A mini-game whose product costs price coins (0: free for everyone). */
    public void addTinyGame(int productId, String name, int price) {
        api.pay.addItem(productId, name, price);
        synchronized (this) {
            gamePrices.put(productId, price);
        }
    }

    /** A map of the mini-game type, whose file is the zip given; a price above 0 is paid in coins. */
    public void addMap(int type, int id, String name, String description, int price, byte[] zip) {
        if (price > 0) {
            api.pay.addItem(id, name, price);
        }
        GameMap map = new GameMap(type, zip);
        map.info.addProperty("id", id);
        map.info.addProperty("name", name);
        map.info.addProperty("description", description);
        map.info.addProperty("fileMd5", md5(zip));
        map.info.addProperty("hebiPrice", price);
        synchronized (this) {
            maps.put(id, map);
        }
    }

    /** A promoted game, shown by the banner of that id, whose APK is the bytes given. */
    public void addAdGame(int bannerId, String name, String packageName, byte[] apk) {
        JsonObject detail = new JsonObject();
        detail.addProperty("gameName", name);
        detail.addProperty("gameStyle", "动作");
        detail.addProperty("gamePalyers", 4);
        detail.addProperty("gameRule", "坚持到最后的玩家获胜。");
        detail.addProperty("gameIntroduce", name + "，最多四名玩家。");
        detail.addProperty("gameFee", "免费");
        detail.addProperty("gameMode", "联机");
        detail.addProperty("downloadSize", (apk.length + (1 << 20) - 1) >> 20);
        detail.addProperty("packageName", packageName);
        detail.add("bannerPics", new JsonArray());
        synchronized (this) {
            adGames.put(bannerId, detail);
            apks.put(bannerId, apk);
        }
    }

    /**
     * A good of a mini-game's store, in a category: paid in coins (unlockType 2; feeType 0 kept
     * for good, 2 used up per game) or free for VIPs (unlockType 1).
     */
    public void addStoreGood(int gameType, String category, int id, String name, int price, int feeType, int unlockType) {
        if (unlockType == 2) {
            api.pay.addItem(id, name, price);
        }
        JsonObject commodity = new JsonObject();
        commodity.addProperty("id", id);
        commodity.addProperty("name", name);
        commodity.addProperty("des", name);
        commodity.addProperty("unit", "个");
        commodity.addProperty("unlockType", unlockType);
        JsonObject prop = new JsonObject();
        prop.addProperty("propsId", id);
        prop.addProperty("name", name);
        prop.addProperty("hebiPrice", price);
        prop.addProperty("realHebiPrice", price);
        prop.addProperty("feeType", feeType);
        prop.addProperty("status", 1);
        synchronized (this) {
            stores.computeIfAbsent(gameType, k -> new LinkedHashMap<>())
                    .computeIfAbsent(category, k -> new ArrayList<>()).add(new JsonObject[]{commodity, prop});
        }
    }

    /** A good of the charm store, in a category; feeType 0 kept for good, 1 for the days given. */
    public synchronized void addCharmGood(int categoryId, String category, int id, String name, int charmPrice,
                                          int feeType, int days) {
        charmCategories.put(categoryId, category);
        JsonObject good = new JsonObject();
        good.addProperty("id", id);
        good.addProperty("name", name);
        good.addProperty("charmPrice", charmPrice);
        good.addProperty("feeType", feeType);
        good.addProperty("expireTime", days * DAY_MS);
        charmGoods.computeIfAbsent(categoryId, k -> new ArrayList<>()).add(good);
    }

    /** The charm a user has (the theme rooms' gifts give it). */
    public synchronized void setCharm(long uid, int value) {
        charm.put(uid, value);
    }

    public synchronized int charmOf(long uid) {
        return charm.containsKey(uid) ? charm.get(uid) : 0;
    }

    /** How many times the file of the map was downloaded. */
    public synchronized int downloads(int mapId) {
        return maps.get(mapId).downloads;
    }

    /**
     * A map's zip as the game keeps worlds: folder/level.dat, levelname.txt and the id's .yydat,
     * and any marker files named (such as killmode, for a War of Vocations map with kill mode).
     */
    public static byte[] worldZip(String folder, String levelName, int id, String... markers) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<String[]> files = new ArrayList<>();
            files.add(new String[]{"level.dat", "level"});
            files.add(new String[]{"levelname.txt", levelName});
            files.add(new String[]{id + ".yydat", ""});
            for (String marker : markers) {
                files.add(new String[]{marker, ""});
            }
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry(folder + "/" + file[0]));
                zip.write(file[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- what the pay service tells ----

    @Override
    public synchronized void spent(long uid, int productId, long vipUntil) {
        bought.computeIfAbsent(uid, k -> new HashMap<>()).merge(productId, 1, Integer::sum);
        this.vipUntil.put(uid, vipUntil);
    }

    private synchronized boolean hasBought(long uid, int productId) {
        return boughtCount(uid, productId) > 0;
    }

    private synchronized int boughtCount(long uid, int productId) {
        Map<Integer, Integer> counts = bought.get(uid);
        return counts == null || !counts.containsKey(productId) ? 0 : counts.get(productId);
    }

    // ---- game-logic routes ----

    JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "lobby.miniGameHandler.getTinyGame":
                return tinyGame(uid, GameLogicServer.num(b, "gameId"));
            case "lobby.miniGameHandler.reportTinyGameResult":
                return report(b.has("miniGameId") ? b.get("miniGameId").getAsString() : "");
            case "rank.rankHandler.rankList": {
                List<JsonObject> board = GameLogicServer.num(b, "type") == ENDLESS ? endlessBoard()
                        : board(GameLogicServer.num(b, "type"), GameLogicServer.num(b, "rankType"));
                int offset = Math.max(0, GameLogicServer.num(b, "offset"));
                int size = GameLogicServer.num(b, "size");
                JsonArray list = new JsonArray();
                for (int i = offset; i < board.size() && (size <= 0 || i < offset + size); i++) {
                    list.add(board.get(i));
                }
                JsonObject o = GameLogicServer.code(200, null);
                o.add("data", list);
                return o;
            }
            case "rank.rankHandler.myRank": {
                JsonObject o = GameLogicServer.code(200, null);
                o.add("data", mine(GameLogicServer.num(b, "type"), GameLogicServer.num(b, "rankType"), uid));
                return o;
            }
            case "rank.rankHandler.campRank": {
                JsonObject o = GameLogicServer.code(200, null);
                o.add("data", camps(GameLogicServer.num(b, "type")));
                return o;
            }
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    private synchronized JsonObject tinyGame(long uid, int productId) {
        Integer price = gamePrices.get(productId);
        if (price == null) {
            return GameLogicServer.code(404, "没有这个游戏");
        }
        Long vip = vipUntil.get(uid);
        JsonObject data = new JsonObject();
        data.addProperty("price", price);
        data.addProperty("privilege", hasBought(uid, productId) || vip != null && vip > System.currentTimeMillis());
        data.addProperty("vipDiscountValue", 1);
        JsonObject o = GameLogicServer.code(200, null);
        o.add("data", data);
        return o;
    }

    // Called with the game-logic server's lock held, which its accounts need.
    private JsonObject report(String result) {
        JsonObject run;
        try {
            run = new JsonParser().parse(result).getAsJsonObject();
        } catch (RuntimeException e) {
            return GameLogicServer.code(500, "not a result");
        }
        long now = System.currentTimeMillis();
        int type = GameLogicServer.num(run, "type");
        List<Row> added = new ArrayList<>();
        JsonArray players = new JsonArray();
        for (JsonObject fields : playersOf(run)) {
            long uid = GameLogicServer.numLong(fields, "uid");
            GameLogicServer.Account account = server.accounts.get(uid);
            added.add(new Row(now, type, uid, fields, account == null ? "" : account.nickName,
                    account == null ? "" : account.avatarUrl));
            JsonObject player = new JsonParser().parse(fields.toString()).getAsJsonObject();
            player.addProperty("nickName", account == null ? "" : account.nickName);
            players.add(player);
        }
        JsonObject endless = new JsonObject();
        endless.addProperty("cost", run.has("cost") ? GameLogicServer.numLong(run, "cost")
                : GameLogicServer.numLong(run, "end") - GameLogicServer.numLong(run, "start"));
        endless.add("_players", players);
        synchronized (this) {
            rows.addAll(added);
            if (type == ENDLESS) {
                endlessRuns.add(endless);
            }
        }
        return GameLogicServer.code(200, null);
    }

    /**
     * The players' rows of a run: data is their array, or an object holding it (players or data)
     * with the winner (a camp or a uid). A row without a uid is the reporter's; one without score,
     * kill or win scores its champion place, else one point for taking part on the winning side.
     */
    private static List<JsonObject> playersOf(JsonObject run) {
        JsonElement data = run.get("data");
        JsonArray list = data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        String winner = null;
        if (data != null && data.isJsonObject()) {
            JsonObject d = data.getAsJsonObject();
            String key = d.has("players") ? "players" : "data";
            if (d.has(key) && d.get(key).isJsonArray()) {
                list = d.getAsJsonArray(key);
            }
            for (String camp : new String[]{"stone", "wither"}) {
                // Watch fort: each team's players, the camp its number (1 stone, 2 wither) as the winner names it.
                for (JsonElement e : d.has(camp) && d.get(camp).isJsonArray() ? d.getAsJsonArray(camp) : new JsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    p.addProperty("camp", camp.equals("stone") ? "1" : "2");
                    list.add(p);
                }
            }
            if (d.has("winner") && !d.get("winner").isJsonNull()) {
                winner = d.get("winner").getAsString();
            }
        }
        List<JsonObject> players = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject p = new JsonParser().parse(e.toString()).getAsJsonObject();
            if (!p.has("uid")) {
                p.add("uid", run.get("uid"));
            }
            boolean won = winner != null && (p.has("camp") && winner.equals(p.get("camp").getAsString())
                    || winner.equals(p.get("uid").getAsString()));
            if (!p.has("score") && !p.has("kill") && !p.has("win")) {
                p.addProperty("score", p.has("champion") ? value(p, "champion") : winner == null || won ? 1 : 0);
            }
            if (winner != null) {
                p.addProperty("win", won ? 1 : 0);
            }
            if (p.has("roleName")) {
                p.add("role", p.get("roleName"));
            } else if (p.has("roles") && p.get("roles").isJsonArray() && p.getAsJsonArray("roles").size() > 0) {
                p.add("role", p.getAsJsonArray("roles").get(0).getAsJsonObject().get("role"));
            }
            players.add(p);
        }
        return players;
    }

    private static int value(JsonObject fields, String key) {
        return fields.has(key) ? fields.get(key).getAsInt() : 0;
    }

    private synchronized List<JsonObject> board(int type, int rankType) {
        long since = rankType == 1 ? System.currentTimeMillis() - 7 * DAY_MS
                : rankType == 2 ? System.currentTimeMillis() - 30 * DAY_MS : 0;
        Map<Long, JsonObject> players = new LinkedHashMap<>();
        for (Row row : rows) {
            if (row.type != type || row.time < since) {
                continue;
            }
            JsonObject p = players.get(row.uid);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("boxId", row.uid);
                p.addProperty("uid", row.uid);
                p.addProperty("score", 0);
                p.addProperty("maxKill", 0);
                p.addProperty("win", 0);
                p.addProperty("matches", 0);
                players.put(row.uid, p);
            }
            p.addProperty("nickName", row.nickName);
            if (!row.avatarUrl.isEmpty()) {
                p.addProperty("avatarUrl", row.avatarUrl);
            }

            Long vip = vipUntil.get(row.uid);
            p.addProperty("vipType", vip == null ? 0 : vip > System.currentTimeMillis() ? 1 : 2);
            int score = row.fields.has("score") ? value(row.fields, "score")
                    : row.fields.has("kill") ? value(row.fields, "kill") : value(row.fields, "win");
            p.addProperty("score", value(p, "score") + score);
            p.addProperty("maxKill", Math.max(value(p, "maxKill"), Math.max(value(row.fields, "kill"), value(row.fields, "combo"))));
            p.addProperty("win", value(p, "win") + value(row.fields, "win"));
            p.addProperty("matches", value(p, "matches") + 1);
            for (String key : new String[]{"role", "skill", "camp", "hero"}) {
                if (row.fields.has(key)) {
                    p.add(key, row.fields.get(key));
                }
            }
        }
        List<JsonObject> board = new ArrayList<>(players.values());
        String key = type == RED_BLUE ? "win" : "score";
        board.sort((a, c) -> value(c, key) - value(a, key));
        for (int i = 0; i < board.size(); i++) {
            board.get(i).addProperty("rank", i + 1);
        }
        return board;
    }

    /** The endless runs, the longest first. */
    private synchronized List<JsonObject> endlessBoard() {
        List<JsonObject> board = new ArrayList<>(endlessRuns);
        board.sort((a, c) -> Long.compare(GameLogicServer.numLong(c, "cost"), GameLogicServer.numLong(a, "cost")));
        for (int i = 0; i < board.size(); i++) {
            board.get(i).addProperty("rank", i + 1);
        }
        return board;
    }

    /** The player's row, or an unranked one (rank 0) when the player has none on the board. */
    private JsonObject mine(int type, int rankType, long uid) {
        for (JsonObject row : board(type, rankType)) {
            if (value(row, "boxId") == uid) {
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("boxId", uid);
        row.addProperty("rank", 0);
        return row;
    }

    private synchronized JsonObject camps(int type) {
        Map<String, Integer> kills = new LinkedHashMap<>();
        for (Row row : rows) {
            if (row.type == type && row.fields.has("camp")) {
                kills.merge(row.fields.get("camp").getAsString(), value(row.fields, "kill"), Integer::sum);
            }
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Integer> camp : kills.entrySet()) {
            data.addProperty(camp.getKey(), String.valueOf(camp.getValue()));
        }
        return data;
    }

    // ---- HTTP routes ----

    /** Answers the mini-game routes of the HTTP API; false for any other path. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        JsonObject answer;
        if (path.equals("/rank/list")) {
            List<JsonObject> board = board(intOf(params, "type"), intOf(params, "rankType"));
            int offset = intOf(params, "offset");
            JsonArray list = new JsonArray();
            for (int i = offset; i < board.size() && i < offset + intOf(params, "size"); i++) {
                list.add(board.get(i));
            }
            answer = GameLogicServer.code(200, null);
            answer.add("data", list);
        } else if (path.equals("/rank/mine")) {
            answer = GameLogicServer.code(200, null);
            answer.add("data", mine(intOf(params, "type"), intOf(params, "rankType"), intOf(params, "uid")));
        } else if (path.equals("/tinygame/maps")) {
            answer = mapList(intOf(params, "type"), api.uidOfToken(params.get("token")), "http://127.0.0.1:"
                    + exchange.getLocalAddress().getPort());
        } else if (path.startsWith("/tinygame/store/") || path.startsWith("/store/")) {
            answer = store(path, params, path.startsWith("/store/") ? api.uidOfToken(params.get("token")) : null);
        } else if (path.equals("/adgame/detail")) {
            answer = adGame(intOf(params, "bannerId"), "http://127.0.0.1:" + exchange.getLocalAddress().getPort());
        } else if (path.startsWith("/adgame/apk/")) {
            byte[] apk;
            synchronized (this) {
                apk = apks.get(Integer.parseInt(path.substring("/adgame/apk/".length())));
            }
            if (apk == null) {
                ApiServer.send(exchange, 404, "{\"code\":404}");
            } else {
                PayRoutes.send(exchange, 200, "application/vnd.android.package-archive", apk);
            }
            return true;
        } else if (path.startsWith("/tinygame/mapfile/")) {
            byte[] file = mapFile(Integer.parseInt(path.substring("/tinygame/mapfile/".length())));
            if (file == null) {
                ApiServer.send(exchange, 404, "{\"code\":404}");
            } else {
                PayRoutes.send(exchange, 200, "application/zip", file);
            }
            return true;
        } else {
            return false;
        }
        PayRoutes.send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private synchronized JsonObject mapList(int type, Long uid, String host) {
        JsonArray list = new JsonArray();
        for (GameMap map : maps.values()) {
            if (map.type == type) {
                JsonObject info = new JsonParser().parse(map.info.toString()).getAsJsonObject();

                int id = info.get("id").getAsInt();
                info.addProperty("fileUrl", host + "/tinygame/mapfile/" + id);
                info.addProperty("downloadCount", map.downloads);
                info.addProperty("buyed", uid != null && hasBought(uid, id));
                list.add(info);
            }
        }
        JsonObject answer = GameLogicServer.code(200, null);
        answer.add("data", list);
        return answer;
    }

    private synchronized JsonObject store(String path, Map<String, String> params, Long uid) {
        JsonObject answer = GameLogicServer.code(200, null);
        Map<String, List<JsonObject[]>> store = stores.getOrDefault(intOf(params, "type"), new LinkedHashMap<>());
        switch (path) {
            case "/tinygame/store/categories": {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, List<JsonObject[]>> category : store.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", category.getKey());
                    item.addProperty("count", category.getValue().size());
                    items.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("items", items);
                answer.add("data", data);
                return answer;
            }
            case "/tinygame/store/commodities": {
                JsonArray items = new JsonArray();
                for (JsonObject[] good : store.getOrDefault(params.get("category"), new ArrayList<>())) {
                    items.add(good[0]);
                }
                JsonObject data = new JsonObject();
                data.addProperty("name", params.get("category"));
                data.add("items", items);
                answer.add("data", data);
                return answer;
            }
            case "/tinygame/store/props": {
                Long buyer = api.uidOfToken(params.get("token"));
                JsonArray props = new JsonArray();
                for (List<JsonObject[]> goods : store.values()) {
                    for (JsonObject[] good : goods) {
                        JsonObject prop = new JsonParser().parse(good[1].toString()).getAsJsonObject();
                        prop.addProperty("propsCount", buyer == null ? 0 : boughtCount(buyer, prop.get("propsId").getAsInt()));
                        props.add(prop);
                    }
                }
                answer.add("data", props);
                return answer;
            }
            case "/store/categories": {
                JsonArray categories = new JsonArray();
                for (Map.Entry<Integer, String> category : charmCategories.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", category.getKey());
                    item.addProperty("name", category.getValue());
                    categories.add(item);
                }
                answer.add("data", categories);
                return answer;
            }
            case "/store/products": {
                JsonArray products = new JsonArray();
                for (JsonObject good : charmGoods.getOrDefault(intOf(params, "categoryId"), new ArrayList<>())) {
                    JsonObject product = new JsonParser().parse(good.toString()).getAsJsonObject();
                    int id = good.get("id").getAsInt();
                    long until = uid == null ? 0 : charmUntil.getOrDefault(uid, new HashMap<>()).getOrDefault(id, 0L);
                    product.addProperty("propsCount", uid == null ? 0 : charmOwned.getOrDefault(uid, new HashMap<>()).getOrDefault(id, 0));
                    product.addProperty("expiredAt", until);
                    product.addProperty("isExpired", until <= System.currentTimeMillis());
                    products.add(product);
                }
                answer.add("data", products);
                return answer;
            }
            case "/store/exchange": {
                if (uid == null) {
                    return GameLogicServer.code(401, "请先登录");
                }
                int id = intOf(params, "id");
                JsonObject good = null;
                for (List<JsonObject> goods : charmGoods.values()) {
                    for (JsonObject g : goods) {
                        if (g.get("id").getAsInt() == id) {
                            good = g;
                        }
                    }
                }
                if (good == null) {
                    return GameLogicServer.code(404, "没有这个商品");
                }
                int price = good.get("charmPrice").getAsInt();
                if (charmOf(uid) < price) {
                    JsonObject poor = GameLogicServer.code(402, null);
                    poor.addProperty("msg", "魅力值不足");
                    return poor;
                }
                charm.put(uid, charmOf(uid) - price);
                if (good.get("feeType").getAsInt() == 1) {
                    Map<Integer, Long> until = charmUntil.computeIfAbsent(uid, k -> new HashMap<>());
                    until.put(id, Math.max(System.currentTimeMillis(), until.getOrDefault(id, 0L)) + good.get("expireTime").getAsLong());
                } else {
                    charmOwned.computeIfAbsent(uid, k -> new HashMap<>()).merge(id, 1, Integer::sum);
                }
                return answer;
            }
            default:
                return GameLogicServer.code(404, "no such route");
        }
    }

    private synchronized JsonObject adGame(int bannerId, String host) {
        JsonObject detail = adGames.get(bannerId);
        if (detail == null) {
            return GameLogicServer.code(404, "没有这个游戏");
        }
        JsonObject data = new JsonParser().parse(detail.toString()).getAsJsonObject();
        data.addProperty("downloadUrl", host + "/adgame/apk/" + bannerId);
        JsonObject answer = GameLogicServer.code(200, null);
        answer.add("data", data);
        return answer;
    }

    private synchronized byte[] mapFile(int id) {

        GameMap map = maps.get(id);
        if (map == null) {
            return null;
        }
        map.downloads++;
        return map.file;
    }

    private static int intOf(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
