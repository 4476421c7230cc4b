/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the domain handler, that
 * is friend servers as serverapi.DomainServerApi, CloudServerApi and ServerApi2 call them. A
 * friend server is a world kept in the cloud storage (CloudStorage) for its owner and the members
 * the owner invited; whoever opens it hosts it on a relay port until the world is saved back.
 * Everything comes from the requests: servers from createDomainServer on an uploaded map,
 * members from invitations answered, the host from startDomainGame, the map from commitMap.
 *
 *   getServerNumber                 -> createdTotal, leftTotal (LIMIT per owner)
 *   getUploadToken     sid          -> token, key, mversion (the next map version)
 *   createDomainServer serverName, key, mversion, gameVer -> serverId (404 map not uploaded, 403 none left)
 *   getMyServers       nickName, avatarUrl -> data (the owner's servers; the names are kept)
 *   getJoinedServers                -> data (servers the user is a member of)
 *   inviteFriends      sid, boxIds  ; getInviteList -> data (pending); replyInvite sid, status 1|-1
 *   prepareDomainGame  sid          -> status 1 hosted (data: where to join) | 2 closed, data
 *   startDomainGame    sid          -> udpIp, udpPort, heartbeatInterval (409 hosted by another)
 *   syncDomain         sid          -> map (its address), latest 1, patches [{mversion, url}]
 *   commitMap          sid, key, mversion: the map saved back; the hosting ends
 *   playerList         sid          -> players (who is in its game: its host, under his nickname)
 *   setServerName, getServerPlayers, removePlayer, deleteDomainServer (owner only, 403 else)
 * Status changes are pushed to the owner and members as onDomainStatus {sid, creatorName,
 * playerNum, gameVer, gameStatus (3 open, 10 closed)}. 404: no such server or not a member.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DomainRoutes {

    static final int LIMIT = 2;
    static final int FIRST_RELAY_PORT = 31000;

    private static final class Domain {
        final int sid;
        final long owner;
        String ownerName = "";
        String avatarUrl = "";
        String serverName;
        String gameVer;
        String mapKey;
        long mversion;
        final Set<Long> members = new LinkedHashSet<Long>();
        final Map<Long, Integer> invites = new LinkedHashMap<Long, Integer>();
        long host;
        int relayPort;

        Domain(int sid, long owner) {
            this.sid = sid;
            this.owner = owner;
        }

        boolean admits(long uid) {
            return uid == owner || members.contains(uid);
        }
    }

    private final GameLogicServer server;
    private final Map<Integer, Domain> domains = new LinkedHashMap<Integer, Domain>();
    private int nextSid = 501;

    DomainRoutes(GameLogicServer server) {
        this.server = server;
    }

    /** Who hosts the server now, 0 when it is closed; for checks from outside. */
    public synchronized long hostOf(int sid) {
        Domain d = domains.get(sid);
        return d == null ? 0 : d.host;
    }

    /** The key of the server's map in the cloud storage, null when there is no such server. */
    public synchronized String mapKeyOf(int sid) {
        Domain d = domains.get(sid);
        return d == null ? null : d.mapKey;
    }

    synchronized JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "domain.domainHandler.getServerNumber":
                JsonObject number = GameLogicServer.code(200, null);
                number.addProperty("createdTotal", owned(uid).size());
                number.addProperty("leftTotal", Math.max(0, LIMIT - owned(uid).size()));
                return number;
            case "domain.domainHandler.getUploadToken":
                return uploadToken(uid, GameLogicServer.num(b, "sid"));
            case "domain.domainHandler.createDomainServer":
                return create(uid, b);
            case "domain.domainHandler.getMyServers":
                for (Domain d : owned(uid)) {
                    d.ownerName = str(b, "nickName");
                    d.avatarUrl = str(b, "avatarUrl");
                }
                return list(owned(uid));
            case "domain.domainHandler.getJoinedServers":
                List<Domain> joined = new ArrayList<Domain>();
                for (Domain d : domains.values()) {
                    if (d.members.contains(uid)) {
                        joined.add(d);
                    }
                }
                return list(joined);
            case "domain.domainHandler.getInviteList":
                return invites(uid);
            default:
                break;
        }
        Domain d = domains.get(GameLogicServer.num(b, "sid"));
        if (d == null || (!d.admits(uid) && !d.invites.containsKey(uid))) {
            return GameLogicServer.code(404, "好友服不存在");
        }
        switch (route) {
            case "domain.domainHandler.replyInvite":
                return reply(uid, d, GameLogicServer.num(b, "status"));
            case "domain.domainHandler.prepareDomainGame":
                JsonObject prepare = GameLogicServer.code(200, null);
                prepare.addProperty("status", d.host != 0 ? 1 : 2);
                prepare.add("data", bean(d));
                return prepare;
            case "domain.domainHandler.startDomainGame":
                return start(uid, d);
            case "domain.domainHandler.syncDomain":
                JsonObject sync = GameLogicServer.code(200, null);
                sync.addProperty("map", CloudStorage.url(d.mapKey));
                sync.addProperty("latest", 1);
                JsonArray patches = new JsonArray();
                JsonObject patch = new JsonObject();
                patch.addProperty("mversion", d.mversion);
                patch.addProperty("url", CloudStorage.url(d.mapKey));
                patches.add(patch);
                sync.add("patches", patches);
                return sync;
            case "domain.domainHandler.commitMap":
                return commit(uid, d, str(b, "key"), GameLogicServer.numLong(b, "mversion"));
            case "domain.domainHandler.getServerPlayers":
                JsonObject players = GameLogicServer.code(200, null);
                JsonArray data = new JsonArray();
                for (long member : d.members) {
                    JsonObject p = new JsonObject();
                    GameLogicServer.Account a = server.accounts.get(member);
                    p.addProperty("boxId", member);
                    p.addProperty("nickName", a == null ? "" : a.nickName);
                    p.addProperty("avatarUrl", a == null ? "" : a.avatarUrl);
                    data.add(p);
                }
                players.add("data", data);
                return players;
            case "domain.domainHandler.playerList":
                JsonObject inGame = GameLogicServer.code(200, null);
                JsonArray list = new JsonArray();
                if (d.host != 0) {
                    list.add(server.playerJson(d.host, server.account(d.host).nickName));
                }
                inGame.add("players", list);
                return inGame;
            default:
                break;
        }
        if (uid != d.owner) {
            return GameLogicServer.code(403, "只有服主才能操作");
        }
        switch (route) {
            case "domain.domainHandler.inviteFriends":
                for (long friend : GameLogicServer.idsOf(b, "boxIds")) {
                    if (!d.admits(friend)) {
                        d.invites.put(friend, 0);
                    }
                }
                return GameLogicServer.code(200, null);
            case "domain.domainHandler.setServerName":
                d.serverName = str(b, "serverName");
                return GameLogicServer.code(200, null);
            case "domain.domainHandler.removePlayer":
                d.members.remove(GameLogicServer.numLong(b, "boxId"));
                return GameLogicServer.code(200, null);
            case "domain.domainHandler.deleteDomainServer":
                domains.remove(d.sid);
                return GameLogicServer.code(200, null);
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    private JsonObject uploadToken(long uid, int sid) {
        Domain d = domains.get(sid);
        if (sid != 0 && (d == null || !d.admits(uid))) {
            return GameLogicServer.code(404, "好友服不存在");
        }
        JsonObject o = GameLogicServer.code(200, null);
        String key = "domain/" + uid + "/" + UUID.randomUUID() + ".zip";
        String token = UUID.randomUUID().toString();
        CloudStorage.issue(key, token);
        o.addProperty("token", token);
        o.addProperty("key", key);
        o.addProperty("mversion", d == null ? 1 : d.mversion + 1);
        return o;
    }

    private JsonObject create(long uid, JsonObject b) {
        String key = str(b, "key");
        if (!CloudStorage.has(key)) {
            return GameLogicServer.code(404, "存档还没有上传");
        }
        if (owned(uid).size() >= LIMIT) {
            return GameLogicServer.code(403, "不能再创建更多好友服");
        }
        Domain d = new Domain(nextSid++, uid);
        d.serverName = str(b, "serverName");
        d.gameVer = str(b, "gameVer");
        d.mapKey = key;
        d.mversion = GameLogicServer.numLong(b, "mversion");
        GameLogicServer.Account a = server.accounts.get(uid);
        if (a != null) {
            d.ownerName = a.nickName;
            d.avatarUrl = a.avatarUrl;
        }
        domains.put(d.sid, d);
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("serverId", d.sid);
        return o;
    }

    private JsonObject invites(long uid) {
        JsonArray data = new JsonArray();
        for (Domain d : domains.values()) {
            Integer status = d.invites.get(uid);
            if (status != null && status == 0) {
                JsonObject invite = new JsonObject();
                invite.addProperty("sid", d.sid);
                invite.addProperty("ownerId", d.owner);
                invite.addProperty("serverName", d.serverName);
                invite.addProperty("inviteName", d.ownerName);
                invite.addProperty("avatarUrl", d.avatarUrl);
                invite.addProperty("inviteStatus", 0);
                data.add(invite);
            }
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("data", data);
        return o;
    }

    private JsonObject reply(long uid, Domain d, int status) {
        if (!d.invites.containsKey(uid)) {
            return GameLogicServer.code(404, "邀请不存在");
        }
        d.invites.put(uid, status);
        if (status == 1) {
            d.members.add(uid);
        }
        return GameLogicServer.code(200, null);
    }

    private JsonObject start(long uid, Domain d) {
        if (d.host != 0 && d.host != uid) {
            return GameLogicServer.code(409, "好友服已由其他人打开");
        }
        d.host = uid;
        d.relayPort = FIRST_RELAY_PORT + d.sid;
        pushStatus(d);
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("udpIp", "127.0.0.1");
        o.addProperty("udpPort", d.relayPort);
        o.addProperty("heartbeatInterval", 30);
        return o;
    }

    private JsonObject commit(long uid, Domain d, String key, long mversion) {
        if (!CloudStorage.has(key)) {
            return GameLogicServer.code(404, "存档还没有上传");
        }
        d.mapKey = key;
        d.mversion = mversion;
        if (d.host == uid) {
            d.host = 0;
            pushStatus(d);
        }
        return GameLogicServer.code(200, null);
    }

    private void pushStatus(Domain d) {
        JsonObject status = new JsonObject();
        status.addProperty("sid", d.sid);
        GameLogicServer.Account host = server.accounts.get(d.host);
        status.addProperty("creatorName", host == null ? "" : host.nickName);
        status.addProperty("playerNum", d.host != 0 ? 1 : 0);
        status.addProperty("gameVer", d.gameVer);
        status.addProperty("gameStatus", d.host != 0 ? 3 : 10);
        server.pushToUser(d.owner, "onDomainStatus", status);
        for (long member : d.members) {
            server.pushToUser(member, "onDomainStatus", status);
        }
    }

    private List<Domain> owned(long uid) {
        List<Domain> mine = new ArrayList<Domain>();
        for (Domain d : domains.values()) {
            if (d.owner == uid) {
                mine.add(d);
            }
        }
        return mine;
    }

    private JsonObject list(List<Domain> list) {
        JsonArray data = new JsonArray();
        for (Domain d : list) {
            data.add(bean(d));
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.add("data", data);
        return o;
    }

    private JsonObject bean(Domain d) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", d.sid);
        o.addProperty("serverName", d.serverName);
        o.addProperty("ownerName", d.ownerName);
        o.addProperty("avatarUrl", d.avatarUrl);
        o.addProperty("ownerId", d.owner);
        o.addProperty("creatorId", d.host);
        GameLogicServer.Account host = server.accounts.get(d.host);
        o.addProperty("creatorName", host == null ? "" : host.nickName);
        o.addProperty("gameVer", d.gameVer);
        o.addProperty("udpIp", d.host != 0 ? "127.0.0.1" : "");
        o.addProperty("udpPort", d.relayPort);
        o.addProperty("ip", d.host != 0 ? "127.0.0.1" : "");
        o.addProperty("port", d.host != 0 ? d.relayPort : 0);
        o.addProperty("curPlayers", d.host != 0 ? 1 : 0);
        o.addProperty("maxPlayers", 10);
        o.addProperty("gameStatus", d.host != 0 ? 3 : 10);
        return o;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
