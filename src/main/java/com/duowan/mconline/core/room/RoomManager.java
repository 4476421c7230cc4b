package com.duowan.mconline.core.room;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.zaltalix.core.state.GameState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rooms the user has played in and the players met there, by room id (the player list the
 * float service fetched last for that room).
 */
public class RoomManager {

    private static final RoomManager INSTANCE = new RoomManager();

    private final Map<Integer, List<GamePlayerInfo>> playersByRoom = new HashMap<>();

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the players of the current room; returns this store, to be closed after use. */
    public synchronized RoomManager savePlayers(GamePlayersInfoRsp rsp) {
        playersByRoom.put(GameState.getInfo().getId(), new ArrayList<>(rsp.players));
        return this;
    }

    public synchronized List<GamePlayerInfo> getPlayers(int roomId) {
        List<GamePlayerInfo> players = playersByRoom.get(roomId);
        return players == null ? new ArrayList<>() : new ArrayList<>(players);
    }

    public void close() {
    }
}
