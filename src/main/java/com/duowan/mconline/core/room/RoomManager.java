/*
 * Stores the rooms as one JSON array under a single preferences key. Every operation reads and
 * decodes the whole array, and the writing ones change it and encode it back under a lock shared
 * by all handles. The loaders are deferred, so they read when subscribed, not when called, and
 * each hands out freshly decoded objects. savePlayers takes the room id, name, times and host from
 * GameState's current game, so GameState must hold the room being played when it runs.
 */
package com.duowan.mconline.core.room;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GameMember;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GameRoom;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserNameRsp;
import com.duowan.zaltalix.core.state.GameState;
import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmList;
import rx.Observable;

/**
 * The rooms the user has played in, with the players met there (the game record): a room is
 * recorded from the player list of the room being played (savePlayers), newest first. Kept in the
 * app's preferences. Each getInstance() is a handle of its own, closed when its user is done. A
 * player without an avatar has none (null), not an empty URL, since the lists load it as a picture.
 */
public class RoomManager {
    private static final String PREFS = "recent_rooms";
    private static final String KEY = "rooms";
    /**
     * Static because getInstance makes a new handle each time; a lock per instance would not keep
     * two handles from overwriting each other's read-modify-write.
     */
    private static final Object lock = new Object();

    /**
     * Only the writing methods check this flag; loads still work on a closed handle.
     */
    private boolean closed = false;

    private RoomManager() {
    }

    public static RoomManager getInstance() {
        return new RoomManager();
    }

    public void close() {
        closed = true;
    }

    /**
     * The latest rooms, at most limit, newest first, handed to the subscriber when it subscribes.
     */
    public Observable<List<GameRoom>> loadRecentRooms(int limit) {
        return Observable.defer(() -> {
            List<GameRoom> rooms = read();
            // Example: with 5 rooms kept and limit 3, the first 3 are the 3 newest, since new
            // rooms go in at index 0. The sublist is a view of a list decoded for this
            // subscription alone.
            return Observable.just(rooms.subList(0, Math.min(limit, rooms.size())));
        });
    }

    public List<GameRoom> copyRooms(List<GameRoom> rooms) {
        return copyRoomsWithDepth(rooms, Integer.MAX_VALUE);
    }

    /**
     * Copies that the caller may change freely; depth 0 leaves out the members.
     */
    public List<GameRoom> copyRoomsWithDepth(List<GameRoom> rooms, int depth) {
        Gson gson = new Gson();
        List<GameRoom> copies = new ArrayList<>();
        for (GameRoom room : rooms) {
            // A JSON round trip gives a deep copy, so the copy shares nothing with the original.
            GameRoom copy = gson.fromJson(gson.toJson(room), GameRoom.class);
            // Any depth below 1 empties the members; copyRooms passes Integer.MAX_VALUE to keep
            // them all.
            if (depth < 1) {
                copy.setGameMembers(new RealmList<GameMember>());
            }
            copies.add(copy);
        }
        return copies;
    }

    /**
     * The players of one room, the host first as the room recorded them; none for a room not kept.
     */
    public Observable<List<GameMember>> getRoomMembers(String roomId) {
        return Observable.defer(() -> {
            for (GameRoom room : read()) {
                if (StringUtils.equals(room.getRoomId(), roomId)) {
                    // A new list, so the caller can change it without touching the decoded room.
                    return Observable.just((List<GameMember>) new ArrayList<>(room.getGameMembers()));
                }
            }
            return Observable.just((List<GameMember>) new ArrayList<GameMember>());
        });
    }

    /**
     * Records the players of the room being played (GameState's room): a room already kept gets
     * the players it lacked, a new one is kept as the newest.
     */
    public RoomManager savePlayers(GamePlayersInfoRsp rsp) {
        checkOpen();
        GameInfo game = GameState.getInfo();
        String roomId = String.valueOf(game.getId());
        synchronized (lock) {
            // Reading inside the lock makes the read, the change and the write one step as far as
            // other handles are concerned.
            List<GameRoom> rooms = read();
            GameRoom room = null;
            // Room ids stay unique, because a room is added only when no kept room has that id.
            for (GameRoom kept : rooms) {
                if (roomId.equals(kept.getRoomId())) {
                    room = kept;
                }
            }
            if (room == null) {
                room = new GameRoom();
                room.setRoomId(roomId);
                room.setGameId(game.getId());
                room.setGameName(game.getName());
                room.setCreateTime(game.getCreatedAt());
                room.setJoinTime(System.currentTimeMillis());
                room.setGameMembers(new RealmList<GameMember>());
                rooms.add(0, room);
            }
            for (GamePlayerInfo player : rsp.players) {
                // The player's name must be the numeric box id. "12345" gives 12345, while a name
                // like "Steve" parses to 0 and is skipped, as are negative ids.
                long boxId = parseBoxId(player.name);
                // A player already in the room is not added twice and keeps the name and avatar
                // already stored.
                if (boxId <= 0 || find(room, boxId) != null) {
                    continue;
                }
                GameMember member = new GameMember();
                member.setBoxId(boxId);
                member.setRoomId(roomId);
                // Falls back to the in-game name when the nickname is null or empty.
                member.setPlayerName(StringUtils.isEmpty(player.nickName) ? player.gameName : player.nickName);
                member.setAvatarUrl(StringUtils.defaultIfEmpty(player.avatarUrl, null));
                // 1 marks the game's creator and 0 everyone else.
                member.setIsHost(boxId == game.getCreatorId() ? 1 : 0);
                room.getGameMembers().add(member);
            }
            // apply() updates the preferences in memory at once and writes them to disk in the
            // background.
            write(rooms);
        }
        return this;
    }

    /**
     * Fills in the names and avatars of the kept players that the server listed.
     */
    public RoomManager saveUserNames(List<GetUserNameRsp.NameBean> names) {
        checkOpen();
        synchronized (lock) {
            List<GameRoom> rooms = read();
            for (GameRoom room : rooms) {
                for (GetUserNameRsp.NameBean name : names) {
                    // Only players already kept are touched: names for unknown box ids are
                    // ignored, and the same player is updated in every room that holds them.
                    GameMember member = find(room, name.boxId);
                    if (member != null) {
                        // The avatar is always replaced, even by null when the server's is empty,
                        // while a player name already set is kept.
                        member.setAvatarUrl(StringUtils.defaultIfEmpty(name.avatarUrl, null));
                        if (StringUtils.isEmpty(member.getPlayerName())) {
                            member.setPlayerName(name.nickName);
                        }
                    }
                }
            }
            write(rooms);
        }
        return this;
    }

    public void deleteRoom(GameRoom room) {
        checkOpen();
        synchronized (lock) {
            List<GameRoom> rooms = read();
            List<GameRoom> kept = new ArrayList<>();
            for (GameRoom r : rooms) {
                // Matched by room id, so a copy from copyRooms works too, and every kept room with
                // that id is dropped.
                if (!StringUtils.equals(r.getRoomId(), room.getRoomId())) {
                    kept.add(r);
                }
            }
            write(kept);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("RoomManager is closed");
        }
    }

    private static GameMember find(GameRoom room, long boxId) {
        for (GameMember member : room.getGameMembers()) {
            if (member.getBoxId() == boxId) {
                return member;
            }
        }
        return null;
    }

    private static long parseBoxId(String name) {
        try {
            return Long.parseLong(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<GameRoom> read() {
        List<GameRoom> rooms = new Gson().fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<GameRoom>>() {
        }.getType());
        // Gson yields null for stored JSON null, and this keeps callers from ever getting null.
        return rooms == null ? new ArrayList<>() : rooms;
    }

    private static void write(List<GameRoom> rooms) {
        prefs().edit().putString(KEY, new Gson().toJson(rooms)).apply();
    }
}
