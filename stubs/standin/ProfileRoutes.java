/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): what the profile screens
 * read and write about users. Every call runs with the server's lock held.
 *
 * - Game data (user.userHandler.getUserDetail's playerData), kept from the lobby routes: as a
 *   host, the rooms hosted, the seconds they lasted and the share of them that somebody joined;
 *   as a player, the joins asked for, the joins made, the seconds played and their share.
 * - Remarks a user gives friends (relation.relationHandler.setRemark {friendId, remarkName});
 *   friendList answers them in "remarks".
 * - Medals: the server's catalogue (user.userHandler.getAchievements), each user's progress
 *   (getUserAchievements {boxId}) and activation (reachAchievement {id}). A medal's points come
 *   from the user's state: friends (medal 1), likes received as a host (medal 4), rooms hosted
 *   (medal 6). When the points reach a level the user has not activated, the user hears
 *   onAchievementReached {id, lv} once for that level.
 *
 * Codes: 200 done, 403 not reached yet / not a friend, 404 no such medal or user.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class ProfileRoutes {

    /** One medal of the catalogue: id, name, type (1 event, 2 achievement), level thresholds. */
    private static final class Medal {
        final int id;
        final int type;
        final String name;
        final String desc;
        final String require;
        final int[] points;
        final String[] levelDescs;

        Medal(int id, int type, String name, String desc, String require, int[] points, String[] levelDescs) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.require = require;
            this.points = points;
            this.levelDescs = levelDescs;
        }
    }

    private static final Medal[] MEDALS = {
            new Medal(1, 2, "广交好友", "拥有好友的玩家", "拥有好友",
                    new int[]{1, 5, 20}, new String[]{"1个好友", "5个好友", "20个好友"}),
            new Medal(4, 2, "人气房主", "受玩家喜爱的房主", "作为房主获得点赞",
                    new int[]{1, 10, 100}, new String[]{"1个赞", "10个赞", "100个赞"}),
            new Medal(6, 1, "房主", "创建过房间", "创建一个房间",
                    new int[]{1}, new String[]{"创建你的第一个房间"}),
    };

    /** Icon of every medal level: the app's placeholder picture, so that nothing is fetched. */
    private static final String ICON = "android.resource://com.duowan.mcbox.zaltalix/drawable/medal_default";

    private static final class Stats {
        int hosted;
        int hostedSecs;
        int hostedJoined;
        int joinAsked;
        int joined;
        int playedSecs;
    }

    private static final class Level {
        int lv;
        String achieveAt;
    }

    private final GameLogicServer server;
    private final Map<Long, Stats> stats = new HashMap<>();
    /** Rooms being hosted: start time (ms) and whether someone joined, by room id. */
    private final Map<Integer, long[]> hosting = new HashMap<>();
    /** Players in a room: start time (ms) by uid. */
    private final Map<Long, Long> playing = new HashMap<>();
    private final Map<Long, Map<Long, String>> remarks = new HashMap<>();
    private final Map<Long, Map<Integer, Level>> levels = new HashMap<>();
    /** The highest level of each medal a user was told of (onAchievementReached). */
    private final Map<Long, Map<Integer, Integer>> announced = new HashMap<>();

    ProfileRoutes(GameLogicServer server) {
        this.server = server;
    }

    JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "relation.relationHandler.setRemark":
                return setRemark(uid, GameLogicServer.numLong(b, "friendId"), b.has("remarkName") ? b.get("remarkName").getAsString() : "");
            case "user.userHandler.getAchievements":
                return catalogue();
            case "user.userHandler.getUserAchievements":
                return achievements(GameLogicServer.numLong(b, "boxId"));
            case "user.userHandler.reachAchievement":
                return reach(uid, GameLogicServer.num(b, "id"));
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    // ---- game data ---------------------------------------------------------------------------

    void roomHosted(long uid, int roomId) {
        stats(uid).hosted++;
        hosting.put(roomId, new long[]{System.currentTimeMillis(), 0});
        announce(uid);
    }

    void roomEnded(long uid, int roomId) {
        long[] room = hosting.remove(roomId);
        if (room != null) {
            stats(uid).hostedSecs += (int) ((System.currentTimeMillis() - room[0]) / 1000);
            stats(uid).hostedJoined += (int) room[1];
        }
    }

    void joinAsked(long uid) {
        stats(uid).joinAsked++;
    }

    void joined(long uid, int roomId) {
        stats(uid).joined++;
        playing.put(uid, System.currentTimeMillis());
        long[] room = hosting.get(roomId);
        if (room != null) {
            room[1] = 1;
        }
    }

    void left(long uid) {
        Long start = playing.remove(uid);
        if (start != null) {
            stats(uid).playedSecs += (int) ((System.currentTimeMillis() - start) / 1000);
        }
    }

    /** user.userHandler.getUserDetail's playerData: the user as a host (owner) and a player. */
    JsonObject playerData(long uid) {
        Stats s = stats(uid);
        JsonObject owner = new JsonObject();
        owner.addProperty("roomTimes", s.hosted);
        owner.addProperty("roomSecs", s.hostedSecs);
        owner.addProperty("successRate", s.hosted == 0 ? 0 : s.hostedJoined * 100 / s.hosted);
        JsonObject player = new JsonObject();
        player.addProperty("totalJoinRoom", s.joinAsked);
        player.addProperty("successJoinRoom", s.joined);
        player.addProperty("roomSecs", s.playedSecs);
        player.addProperty("successRate", s.joinAsked == 0 ? 0 : Math.min(100, s.joined * 100 / s.joinAsked));
        JsonObject data = new JsonObject();
        data.add("owner", owner);
        data.add("player", player);
        return data;
    }

    private Stats stats(long uid) {
        Stats s = stats.get(uid);
        if (s == null) {
            s = new Stats();
            stats.put(uid, s);
        }
        return s;
    }

    // ---- remarks -----------------------------------------------------------------------------

    private JsonObject setRemark(long uid, long friendId, String remark) {
        GameLogicServer.Relation r = server.relationBetween(uid, friendId);
        if (r == null || !r.accepted) {
            return GameLogicServer.code(403, "你们还不是好友");
        }
        Map<Long, String> mine = remarks.get(uid);
        if (mine == null) {
            mine = new HashMap<>();
            remarks.put(uid, mine);
        }
        if (remark.length() == 0) {
            mine.remove(friendId);
        } else {
            mine.put(friendId, remark);
        }
        return GameLogicServer.code(200, null);
    }

    /** friendList's "remarks": [{friendId, remarkName}] of the user. */
    JsonArray remarksOf(long uid) {
        JsonArray list = new JsonArray();
        Map<Long, String> mine = remarks.get(uid);
        if (mine != null) {
            for (Map.Entry<Long, String> e : mine.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("friendId", e.getKey());
                o.addProperty("remarkName", e.getValue());
                list.add(o);
            }
        }
        return list;
    }

    // ---- medals ------------------------------------------------------------------------------

    private JsonObject catalogue() {
        JsonArray list = new JsonArray();
        for (Medal m : MEDALS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("type", m.type);
            o.addProperty("name", m.name);
            o.addProperty("desc", m.desc);
            o.addProperty("require", m.require);
            JsonArray lvs = new JsonArray();
            for (int i = 0; i < m.points.length; i++) {
                JsonObject lv = new JsonObject();
                lv.addProperty("point", m.points[i]);
                lv.addProperty("desc", m.levelDescs[i]);
                lv.addProperty("icon", ICON);
                lvs.add(lv);
            }
            o.add("lvs", lvs);
            list.add(o);
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("achievements", list);
        return o;
    }

    private JsonObject achievements(long boxId) {
        if (!server.accounts.containsKey(boxId)) {
            return GameLogicServer.code(404, "用户不存在");
        }
        JsonArray list = new JsonArray();
        for (Medal m : MEDALS) {
            Level level = level(boxId, m.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("currentLv", level.lv);
            o.addProperty("currentPoint", points(boxId, m.id));
            o.addProperty("achieveAt", level.achieveAt);
            list.add(o);
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("achievements", list);
        return o;
    }

    /** Activates the next level of the medal once the user's points reach it. */
    private JsonObject reach(long uid, int id) {
        Medal m = medal(id);
        if (m == null) {
            return GameLogicServer.code(404, "勋章不存在");
        }
        Level level = level(uid, id);
        int points = points(uid, id);
        if (level.lv >= m.points.length || points < m.points[level.lv]) {
            return GameLogicServer.code(403, "还未达成");
        }
        level.lv++;
        level.achieveAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("achieveLv", level.lv);
        o.addProperty("achievePoint", points);
        o.addProperty("achieveAt", level.achieveAt);
        return o;
    }

    /** Tells the user of each medal level their points newly reach (once per level). */
    void announce(long uid) {
        for (Medal m : MEDALS) {
            int reachable = level(uid, m.id).lv;
            while (reachable < m.points.length && points(uid, m.id) >= m.points[reachable]) {
                reachable++;
            }
            Map<Integer, Integer> told = announced.get(uid);
            if (told == null) {
                told = new HashMap<>();
                announced.put(uid, told);
            }
            Integer before = told.get(m.id);
            if (reachable > level(uid, m.id).lv && (before == null || reachable > before)) {
                told.put(m.id, reachable);
                JsonObject body = new JsonObject();
                body.addProperty("id", m.id);
                body.addProperty("lv", reachable);
                server.pushToUser(uid, "onAchievementReached", body);
            }
        }
    }

    private int points(long uid, int id) {
        switch (id) {
            case 1:
                return server.friendCount(uid);
            case 4:
                return server.users.likesOf(uid);
            case 6:
                return stats(uid).hosted;
            default:
                return 0;
        }
    }

    private Level level(long uid, int id) {
        Map<Integer, Level> mine = levels.get(uid);
        if (mine == null) {
            mine = new HashMap<>();
            levels.put(uid, mine);
        }
        Level level = mine.get(id);
        if (level == null) {
            level = new Level();
            mine.put(id, level);
        }
        return level;
    }

    private static Medal medal(int id) {
        for (Medal m : MEDALS) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
