/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): one hosted game room as
 * the lobby keeps it, written out in the shape of serverapi.netgen.GameInfo.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class LobbyRoom {
    final int id;
    final long creatorId;
    String name = "";
    String creatorName = "";
    /** The host's name in the game, once his game reported him (playerIn); empty before. */
    String hostGameName = "";
    String gameVer = "";
    int maxPlayers;
    int curPlayers = 1;
    String password = "";
    String createdAt = "";
    String gameMap = "";
    String mapSize = "";
    int gameMode;
    String creatorIcon = "";
    String description = "";
    String matchVer = "";
    String ip;
    int available;
    int ups = -1;
    int errcnt;
    int ping = -1;
    int appVerCode;
    String udpIp = "";
    int udpPort;
    /** Players other than the host, by uid, with the in-game name they reported. */
    final Map<Long, String> players = new LinkedHashMap<Long, String>();
    /** Players the host kicked; they may not come back into this room. */
    final Set<Long> denied = new HashSet<Long>();

    LobbyRoom(int id, long creatorId) {
        this.id = id;
        this.creatorId = creatorId;
    }

    boolean isFull() {
        return maxPlayers > 0 && curPlayers >= maxPlayers;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("gameId", id);
        o.addProperty("name", name);
        o.addProperty("creatorId", creatorId);
        o.addProperty("creatorName", creatorName);
        o.addProperty("gameVer", gameVer);
        o.addProperty("maxPlayers", maxPlayers);
        o.addProperty("curPlayers", curPlayers);
        o.addProperty("password", password);
        o.addProperty("createdAt", createdAt);
        o.addProperty("gameMap", gameMap);
        o.addProperty("mapSize", mapSize);
        o.addProperty("gameMode", gameMode);
        o.addProperty("creatorIcon", creatorIcon);
        o.addProperty("description", description);
        o.addProperty("active", true);
        o.addProperty("ping", ping);
        o.addProperty("matchVer", matchVer);
        o.addProperty("ip", ip);
        o.addProperty("port", udpPort);
        o.addProperty("ups", ups);
        o.addProperty("errcnt", errcnt);
        o.addProperty("udpIp", udpIp);
        o.addProperty("udpPort", udpPort);
        o.addProperty("available", available);
        o.addProperty("appVerCode", appVerCode);
        return o;
    }
}
