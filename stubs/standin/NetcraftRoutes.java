/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the Netcraft matches of
 * lobby.miniGameHandler.yWorld*, as serverapi.NetcraftTinyGameApi calls them. A new game opens a
 * room that waits for players; a quick start joins a waiting room of the same type and game
 * version. When a room has MIN_MEMBERS players it is ready (status 4): the player who filled it
 * gets it in the answer, the others in the push onYWorldRoomPrepared (body: the room). Waiting
 * players send a heartbeat every HEARTBEAT_SECONDS; one silent for three beats leaves the room.
 * Once every player has stopped the heartbeat to enter the game the room is playing (status 3);
 * until a player leaves, the user stats offer it to go back to. Statuses: 1 waiting, 3 playing,
 * 4 ready, 0 no room. The game's own server, at the room's ip and port, is not stood in for.
 * Every call runs with the server's lock held.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NetcraftRoutes {
    static final int HEARTBEAT_SECONDS = 3;
    static final int MIN_MEMBERS = 2;
    static final int MAX_MEMBERS = 4;
    static final String PREPARED_PUSH = "onYWorldRoomPrepared";
    /**
     * Every room reports this one fixed address and port.
     */
    private static final String GAME_HOST = "127.0.0.1";
    private static final int GAME_PORT = 40001;

    private static final class Member {
        final long uid;
        long lastBeat = System.currentTimeMillis();
        boolean inGame;

        Member(long uid) {
            this.uid = uid;
        }
    }

    private static final class Room {
        final int id;
        final int type;
        final String version;
        final List<Member> members = new ArrayList<Member>();
        int status = 1;
        long startTime;

        Room(int id, int type, String version) {
            this.id = id;
            this.type = type;
            this.version = version;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("gameid", 100000L + id);
            o.addProperty("status", status);
            o.addProperty("roomid", id);
            o.addProperty("type", type);
            o.addProperty("ip", GAME_HOST);
            o.addProperty("port", GAME_PORT);
            o.addProperty("max_members", MAX_MEMBERS);
            o.addProperty("min_members", MIN_MEMBERS);
            o.addProperty("curr_members", members.size());
            o.addProperty("starttime", startTime);
            return o;
        }
    }

    private final GameLogicServer server;
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    private int nextRoomId = 1;

    NetcraftRoutes(GameLogicServer server) {
        this.server = server;
    }

    JsonObject route(long uid, String route, JsonObject b) {
        switch (route) {
            case "lobby.miniGameHandler.yWorldQuickStart":
                return quickStart(uid, GameLogicServer.num(b, "roomType"), text(b, "version"));
            case "lobby.miniGameHandler.yWorldCreateRoom":
                leave(uid);
                Room room = new Room(nextRoomId++, GameLogicServer.num(b, "roomType"), text(b, "version"));
                room.members.add(new Member(uid));
                rooms.put(room.id, room);
                return answer(0, room.toJson());
            case "lobby.miniGameHandler.yWorldHeartbeat":
                Member member = memberOf(rooms.get(GameLogicServer.num(b, "roomId")), uid);
                if (member == null) {
                    return GameLogicServer.code(404, "你不在该房间中");
                }
                member.lastBeat = System.currentTimeMillis();
                return GameLogicServer.code(200, null);
            case "lobby.miniGameHandler.yWorldCancelHeartbeat":
                enterGame(uid);
                return GameLogicServer.code(200, null);
            case "lobby.miniGameHandler.yWorldLeaveRoom":
                leave(uid);
                return GameLogicServer.code(200, null);
            case "lobby.miniGameHandler.yWorldUserStat":
                Room own = roomOf(uid);
                boolean started = own != null && own.status != 1;
                return answer(started ? 1 : 0, started ? own.toJson() : none());
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    /** The player is offline: it leaves the room it waits in. */
    void onClosed(long uid) {
        Room room = roomOf(uid);
        if (room != null && room.status == 1) {
            leave(uid);
        }
    }

    private JsonObject quickStart(long uid, int type, String version) {
        leave(uid);
        dropSilent();
        for (Room room : rooms.values()) {
            if (room.status == 1 && room.type == type && room.version.equals(version) && room.members.size() < MAX_MEMBERS) {
                room.members.add(new Member(uid));
                if (room.members.size() >= MIN_MEMBERS) {
                    room.status = 4;
                    room.startTime = System.currentTimeMillis();
                    for (Member m : room.members) {
                        if (m.uid != uid) {
                            server.pushToUser(m.uid, PREPARED_PUSH, room.toJson());
                        }
                    }
                }
                return answer(0, room.toJson());
            }
        }
        return answer(0, none());
    }

    private void enterGame(long uid) {
        Room room = roomOf(uid);
        if (room == null || room.status == 1) {
            return;
        }
        boolean all = true;
        for (Member m : room.members) {
            m.inGame |= m.uid == uid;
            all &= m.inGame;
        }
        if (all) {
            room.status = 3;
        }
    }

    private void leave(long uid) {
        for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
            Room room = it.next();
            room.members.remove(memberOf(room, uid));
            if (room.members.isEmpty()) {
                it.remove();
            }
        }
    }

    private void dropSilent() {
        long limit = System.currentTimeMillis() - 3000L * HEARTBEAT_SECONDS;
        for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
            Room room = it.next();
            if (room.status == 1) {
                room.members.removeIf(m -> m.lastBeat < limit);
                if (room.members.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /** How many players are in the Netcraft room, 0 when it is gone (for a run that checks a leave). */
    int membersOf(int roomId) {
        Room room = rooms.get(roomId);
        return room == null ? 0 : room.members.size();
    }

    private Room roomOf(long uid) {
        for (Room room : rooms.values()) {
            if (memberOf(room, uid) != null) {
                return room;
            }
        }
        return null;
    }

    private static Member memberOf(Room room, long uid) {
        if (room != null) {
            for (Member m : room.members) {
                if (m.uid == uid) {
                    return m;
                }
            }
        }
        return null;
    }

    private static JsonObject none() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        return o;
    }

    private static JsonObject answer(int ret, JsonObject room) {
        JsonObject data = new JsonObject();
        data.addProperty("ret", ret);
        data.addProperty("msg", room.get("status").getAsInt() == 0 ? "no room" : "");
        data.add("room", room);
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("hbInterval", HEARTBEAT_SECONDS);
        o.add("data", data);
        return o;
    }

    private static String text(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
