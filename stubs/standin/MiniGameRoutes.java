/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the mini-games' results
 * and the leaderboards made from them. lobby.miniGameHandler.reportTinyGameResult takes the result
 * a room's host reports at the end of a game (miniGameId: the result's JSON, {type, start, end,
 * data}); each player named in it (data, data.players or data.data, by uid, else the result's
 * uid) gets the game's points: his "score", else his "kill" count, else his "champion" (first
 * place), else one point for his side winning ("winner" equal to his "camp" or uid) or for
 * taking part. "skill", "role" (or "roleName", or the first of "roles"), "hero" and "camp" are
 * kept as last reported, "combo" as the best one ("maxKill"), games played and won as "matches"
 * and "win". rank.rankHandler.rankList answers a page of a type's board, best first, and
 * rank.rankHandler.myRank the caller's own row; every board (week, month, all time) holds the
 * results reported so far. Every call runs with the server's lock held.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MiniGameRoutes {

    private static final String[] KEPT = {"skill", "role", "hero", "camp"};

    private static final class Row {
        final long uid;
        int score;
        int maxKill;
        int matches;
        int win;
        final Map<String, String> kept = new LinkedHashMap<String, String>();

        Row(long uid) {
            this.uid = uid;
        }
    }

    private final GameLogicServer server;
    /** Boards by mini-game type: rows by uid. */
    private final Map<Integer, Map<Long, Row>> boards = new LinkedHashMap<Integer, Map<Long, Row>>();
    private final List<JsonObject> results = new ArrayList<JsonObject>();

    MiniGameRoutes(GameLogicServer server) {
        this.server = server;
    }

    JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "lobby.miniGameHandler.reportTinyGameResult":
                return report(b);
            case "rank.rankHandler.rankList":
                return rankList(b);
            default:
                return myRank(uid, b);
        }
    }

    /** The results reported so far, as sent. */
    synchronized List<JsonObject> results() {
        return new ArrayList<JsonObject>(results);
    }

    private JsonObject report(JsonObject b) {
        JsonObject result;
        try {
            result = new JsonParser().parse(GameLogicServer.str(b, "miniGameId")).getAsJsonObject();
        } catch (RuntimeException e) {
            return GameLogicServer.code(400, "not a result");
        }
        synchronized (this) {
            results.add(result);
        }
        int type = result.get("type").getAsInt();
        Map<Long, Row> board = boards.get(type);
        if (board == null) {
            board = new LinkedHashMap<Long, Row>();
            boards.put(type, board);
        }
        JsonElement data = result.get("data");
        JsonArray players = new JsonArray();
        String winner = null;
        if (data != null && data.isJsonArray()) {
            players = data.getAsJsonArray();
        } else if (data != null && data.isJsonObject()) {
            JsonObject d = data.getAsJsonObject();
            if (d.has("players") && d.get("players").isJsonArray()) {
                players = d.getAsJsonArray("players");
            } else if (d.has("data") && d.get("data").isJsonArray()) {
                players = d.getAsJsonArray("data");
            }
            if (d.has("winner") && !d.get("winner").isJsonNull()) {
                winner = d.get("winner").getAsString();
            }
        }
        for (JsonElement e : players) {
            JsonObject p = e.getAsJsonObject();
            long uid = (p.has("uid") ? p : result).get("uid").getAsLong();
            Row row = board.get(uid);
            if (row == null) {
                row = new Row(uid);
                board.put(uid, row);
            }
            boolean won = winner != null && (winner.equals(string(p, "camp")) || winner.equals(String.valueOf(uid)));
            row.matches++;
            row.win += won ? 1 : 0;
            if (p.has("score")) {
                row.score += p.get("score").getAsInt();
            } else if (p.has("kill")) {
                row.score += p.get("kill").getAsInt();
            } else if (p.has("champion")) {
                row.score += p.get("champion").getAsInt();
            } else if (winner == null || won) {
                row.score++;
            }
            if (p.has("combo")) {
                row.maxKill = Math.max(row.maxKill, p.get("combo").getAsInt());
            }
            if (p.has("roleName")) {
                row.kept.put("role", p.get("roleName").getAsString());
            }
            if (p.has("roles") && p.get("roles").isJsonArray() && p.getAsJsonArray("roles").size() > 0) {
                row.kept.put("role", p.getAsJsonArray("roles").get(0).getAsJsonObject().get("role").getAsString());
            }
            for (String k : KEPT) {
                if (p.has(k) && !p.get(k).isJsonNull()) {
                    row.kept.put(k, p.get(k).isJsonPrimitive() ? p.get(k).getAsString() : p.get(k).toString());
                }
            }
        }
        return GameLogicServer.code(200, null);
    }

    private List<Row> ranked(int type) {
        Map<Long, Row> board = boards.get(type);
        List<Row> rows = board == null ? new ArrayList<Row>() : new ArrayList<Row>(board.values());
        rows.sort((a, c) -> c.score != a.score ? c.score - a.score : Long.compare(a.uid, c.uid));
        return rows;
    }

    private JsonObject rankList(JsonObject b) {
        List<Row> rows = ranked(GameLogicServer.num(b, "type"));
        int offset = GameLogicServer.num(b, "offset");
        int size = b.has("size") ? GameLogicServer.num(b, "size") : rows.size();
        JsonArray data = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + size; i++) {
            data.add(json(rows.get(i), i + 1));
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("data", data);
        return o;
    }

    private JsonObject myRank(long uid, JsonObject b) {
        List<Row> rows = ranked(GameLogicServer.num(b, "type"));
        JsonObject o = GameLogicServer.code(200, null);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).uid == uid) {
                o.add("data", json(rows.get(i), i + 1));
            }
        }
        return o;
    }

    private JsonObject json(Row row, int rank) {
        GameLogicServer.Account a = server.account(row.uid);
        JsonObject o = new JsonObject();
        o.addProperty("rank", rank);
        o.addProperty("boxId", row.uid);
        o.addProperty("uid", row.uid);
        o.addProperty("nickName", a.nickName);
        o.addProperty("avatarUrl", a.avatarUrl);
        o.addProperty("vipType", 0);
        o.addProperty("score", row.score);
        o.addProperty("maxKill", row.maxKill);
        o.addProperty("matches", row.matches);
        o.addProperty("win", row.win);
        for (Map.Entry<String, String> k : row.kept.entrySet()) {
            o.addProperty(k.getKey(), k.getValue());
        }
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
