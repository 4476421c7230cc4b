/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the matches of base war
 * rooms, kept from the requests. The host of a room with an even number of players asks for a
 * match; every player of the room is told it was found and takes it or leaves it; when all took
 * it, it begins; one leaving fails it; the host ends it with the winning side. Each step is pushed
 * to every player of the room (onBaseWarState {gameId, matchId, state, message, winner}).
 *
 *   lobby.baseWarHandler.gameAction {gameId, action, playerId[, winner]} -> {code}
 *       action 1 start (host), 2 take the match, 3 leave it, 4 end it (host, winner: a side)
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class BaseWarRoutes {

    private static final class Match {
        final int id;
        final Set<Long> players = new LinkedHashSet<Long>();
        final Set<Long> taken = new LinkedHashSet<Long>();
        String state = "found";
        String winner;

        Match(int id) {
            this.id = id;
        }
    }

    private final GameLogicServer server;
    private final Map<Integer, LobbyRoom> rooms;
    private final Map<Integer, Match> matches = new HashMap<Integer, Match>();
    private int lastMatchId;

    BaseWarRoutes(GameLogicServer server, Map<Integer, LobbyRoom> rooms) {
        this.server = server;
        this.rooms = rooms;
    }

    // Called with GameLogicServer's lock held.
    JsonObject route(long uid, String route, JsonObject b) {
        LobbyRoom room = rooms.get(GameLogicServer.num(b, "gameId"));
        if (room == null) {
            return GameLogicServer.code(404, "房间不存在");
        }
        boolean host = room.creatorId == uid;
        if (!host && !room.players.containsKey(uid)) {
            return GameLogicServer.code(403, "你不在该房间中");
        }
        Match match = matches.get(room.id);
        switch (GameLogicServer.num(b, "action")) {
            case 1: {
                if (!host) {
                    return GameLogicServer.code(403, "只有房主才能开始比赛");
                }
                if ((room.players.size() + 1) % 2 != 0) {
                    return GameLogicServer.code(400, "房间人数必须为偶数才能开始游戏");
                }
                if (match != null && ("found".equals(match.state) || "begin".equals(match.state))) {
                    return GameLogicServer.code(409, "比赛正在进行中");
                }
                match = new Match(++lastMatchId);
                match.players.add(room.creatorId);
                match.players.addAll(room.players.keySet());
                matches.put(room.id, match);
                push(room, match, null);
                return GameLogicServer.code(200, null);
            }
            case 2:
                if (match == null || !"found".equals(match.state) || !match.players.contains(uid)) {
                    return GameLogicServer.code(409, "没有可加入的比赛");
                }
                match.taken.add(uid);
                if (match.taken.containsAll(match.players)) {
                    match.state = "begin";
                    push(room, match, null);
                }
                return GameLogicServer.code(200, null);
            case 3:
                if (match == null || !"found".equals(match.state)) {
                    return GameLogicServer.code(409, "没有可退出的比赛");
                }
                match.state = "failed";
                String name = room.players.containsKey(uid) ? room.players.get(uid) : room.hostGameName;
                push(room, match, (name == null || name.isEmpty() ? String.valueOf(uid) : name) + "退出了比赛");
                return GameLogicServer.code(200, null);
            case 4:
                if (!host || match == null || !"begin".equals(match.state)) {
                    return GameLogicServer.code(409, "没有可结束的比赛");
                }
                match.state = "end";
                match.winner = GameLogicServer.str(b, "winner");
                push(room, match, null);
                return GameLogicServer.code(200, null);
            default:
                return GameLogicServer.code(400, "unknown action");
        }
    }

    private void push(LobbyRoom room, Match match, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("gameId", room.id);
        body.addProperty("matchId", match.id);
        body.addProperty("state", match.state);
        body.addProperty("message", message == null ? "" : message);
        body.addProperty("winner", match.winner == null ? "" : match.winner);
        for (Long player : match.players) {
            server.pushToUser(player, "onBaseWarState", body);
        }
    }
}
