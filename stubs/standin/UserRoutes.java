/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the user handler, that
 * is the routes that read users as the server knows them (names, profile) and the likes users
 * give room hosts, as serverapi.ServerApi and ServerApi2 call them. Likes are kept here; every
 * call runs with the server's lock held.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UserRoutes {

    private final GameLogicServer server;
    /** Likes each host has been given, by uid. */
    private final Map<Long, Integer> likes = new HashMap<Long, Integer>();
    /** The hosts each user has liked, by uid; a user likes a host once. */
    private final Map<Long, Set<Long>> liked = new HashMap<Long, Set<Long>>();

    UserRoutes(GameLogicServer server) {
        this.server = server;
    }

    JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "user.userHandler.getUserNames":
                return userNames(b);
            case "user.userHandler.getUserDetail":
                return userDetail(uid, GameLogicServer.numLong(b, "boxId"));
            case "user.userHandler.getLikedHomeOwner":
                return likedHomeOwner(GameLogicServer.numLong(b, "boxId"));
            case "user.userHandler.likeHomeowner":
                return likeHomeowner(uid, GameLogicServer.numLong(b, "boxId"), GameLogicServer.num(b, "count"));
            case "user.userHandler.checkHasLiked":
                JsonObject o = GameLogicServer.code(200, null);
                o.addProperty("liked", likedBy(uid).contains(GameLogicServer.numLong(b, "boxId")));
                return o;
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    /** Users the server has never seen are left out of the list. */
    private JsonObject userNames(JsonObject b) {
        JsonArray list = new JsonArray();
        for (long id : GameLogicServer.idsOf(b, "boxIds")) {
            GameLogicServer.Account a = server.accounts.get(id);
            if (a != null) {
                JsonObject name = new JsonObject();
                name.addProperty("boxId", id);
                name.addProperty("nickName", a.nickName);
                name.addProperty("avatarUrl", a.avatarUrl);
                list.add(name);
            }
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("userList", list);
        return o;
    }

    /**
     * baseInfo as the friend routes show a user (relationId is 0 unless the two are friends) with
     * the day the account was made (createdAt), and playerData, the user's game data.
     */
    private JsonObject userDetail(long uid, long boxId) {
        if (!server.accounts.containsKey(boxId)) {
            return GameLogicServer.code(404, "用户不存在");
        }
        GameLogicServer.Relation r = server.relationBetween(uid, boxId);
        JsonObject o = GameLogicServer.code(200, null);
        o.add("baseInfo", server.friendJson(boxId, r != null && r.accepted ? r.id : 0));
        o.getAsJsonObject("baseInfo").addProperty("createdAt", server.accounts.get(boxId).createdAt);
        o.add("playerData", server.profiles.playerData(boxId));
        return o;
    }

    private JsonObject likeHomeowner(long uid, long host, int count) {
        if (host == uid || !server.accounts.containsKey(host)) {
            return GameLogicServer.code(403, "没有可点赞的房主");
        }
        if (count < 0) {
            return GameLogicServer.code(500, "bad count");
        }
        // count 0 takes the user's like back
        if (count == 0 ? !likedBy(uid).remove(host) : !likedBy(uid).add(host)) {
            return GameLogicServer.code(3000, count == 0 ? "还没有点过赞" : "已经点过赞了");
        }
        likes.put(host, likesOf(host) + (count == 0 ? -1 : count));
        server.profiles.announce(host);
        return likedHomeOwner(host);
    }

    /** rank: the share, in percent, of the other known users with fewer likes than the host. */
    private JsonObject likedHomeOwner(long host) {
        int others = 0;
        int fewer = 0;
        for (long id : server.accounts.keySet()) {
            if (id != host) {
                others++;
                if (likesOf(id) < likesOf(host)) {
                    fewer++;
                }
            }
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("like", likesOf(host));
        o.addProperty("rank", String.valueOf(others == 0 ? 0 : fewer * 100 / others));
        return o;
    }

    int likesOf(long uid) {
        Integer n = likes.get(uid);
        return n == null ? 0 : n;
    }

    private Set<Long> likedBy(long uid) {
        Set<Long> hosts = liked.get(uid);
        if (hosts == null) {
            hosts = new HashSet<Long>();
            liked.put(uid, hosts);
        }
        return hosts;
    }
}
