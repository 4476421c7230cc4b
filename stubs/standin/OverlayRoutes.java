/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): what the in-game overlay
 * asks of a room, kept from its requests. The host locks the room (then only those in it at that
 * moment may come back in) or opens it again; each player reports his microphone, which the player
 * list then shows.
 *
 *   lobby.lobbyHandler.lockGame        {lock 1|0, playerId, ip}  -> {code}  host only (403 else)
 *   lobby.lobbyHandler.reportMicState  {micStatus 1|0, gameId, mc} -> {code}
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class OverlayRoutes {

    private final Map<Integer, LobbyRoom> rooms;
    /** Locked rooms, with the players that may come back in. */
    private final Map<Integer, Set<Long>> locked = new HashMap<Integer, Set<Long>>();
    private final Map<Long, Integer> micStatus = new HashMap<Long, Integer>();

    OverlayRoutes(Map<Integer, LobbyRoom> rooms) {
        this.rooms = rooms;
    }

    // Called with GameLogicServer's lock held.
    JsonObject route(long uid, String route, JsonObject b) {
        if ("lobby.lobbyHandler.lockGame".equals(route)) {
            LobbyRoom room = hostedBy(uid);
            if (room == null) {
                return GameLogicServer.code(403, "只有房主才能加锁房间");
            }
            if (GameLogicServer.num(b, "lock") != 0) {
                Set<Long> inside = new HashSet<Long>(room.players.keySet());
                inside.add(room.creatorId);
                locked.put(room.id, inside);
            } else {
                locked.remove(room.id);
            }
            return GameLogicServer.code(200, null);
        }
        micStatus.put(uid, GameLogicServer.num(b, "micStatus"));
        return GameLogicServer.code(200, null);
    }

    /** Whether a locked room keeps this player out. */
    boolean refuses(LobbyRoom room, long playerId) {
        Set<Long> inside = locked.get(room.id);
        return inside != null && !inside.contains(playerId);
    }

    int micStatus(long uid) {
        Integer status = micStatus.get(uid);
        return status == null ? 0 : status;
    }

    private LobbyRoom hostedBy(long uid) {
        for (LobbyRoom room : rooms.values()) {
            if (room.creatorId == uid) {
                return room;
            }
        }
        return null;
    }
}
