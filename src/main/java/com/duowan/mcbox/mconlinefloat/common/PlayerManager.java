/*
 * Keeps the room's players as a volatile, unmodifiable snapshot that the float service refreshes
 * asynchronously. refresh asks the service; onPlayers then replaces the snapshot, marks the local
 * entry in GameContext and posts a sticky copy on the event bus. Every lookup scans the current
 * snapshot. A missing player gives a blank GamePlayerInfo rather than null, and display names go
 * through a replaceable mapper. Team numbers are kept in a separate map keyed by client id.
 */
package com.duowan.mcbox.mconlinefloat.common;

import com.duowan.mcbox.mconlinefloat.controller.event.PlayerCountEvent;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

/**
 * The players of the room, as the float service lists them. It reloads them when the game's player
 * count changes (PlayerCountEvent) or when asked (refresh), notes which entry is the local player
 * (GameContext.setSelf) and posts the new list (a sticky List of GamePlayerInfo) to the panels.
 */
public class PlayerManager {

    /** How the players' names are shown: each one's nickname. */
    public static final Func1<List<GamePlayerInfo>, List<NicknameInfo>> DEFAULT_NICKNAME_MAPPER = list -> {
        // Keeps the list's order and one entry per player, so index i of the result matches index
        // i of the input; getPlayerName and getProfile rely on index 0.
        List<NicknameInfo> names = new ArrayList<>();
        for (GamePlayerInfo p : list) {
            names.add(new NicknameInfo(p.clientId, p.nickName));
        }
        return names;
    };

    private static final PlayerManager INSTANCE = new PlayerManager();

    /**
     * Always replaced as a whole and never changed in place, so a reader on another thread
     * iterates a complete list. It stays empty until the first answer arrives.
     */
    private volatile List<GamePlayerInfo> players = Collections.emptyList();
    private Func1<List<GamePlayerInfo>, List<NicknameInfo>> nicknameMapper = DEFAULT_NICKNAME_MAPPER;
    /**
     * setTeams copies the caller's map, so later changes to that map do not show here.
     */
    private volatile java.util.Map<String, Integer> teams = java.util.Collections.emptyMap();

    private PlayerManager() {
        // Registering in the constructor means the singleton receives PlayerCountEvent as soon as
        // the class is first initialised.
        EventBusHelper.register(this);
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** Asks the float service for the room's players; the answer replaces the list. */
    public void refresh() {
        // While the service is unavailable nothing happens and the list stays as it was; the error
        // callback only logs the code.
        IFloatService service = FloatConfig.getIpcClient();
        if (service != null) {
            service.getPlayersInfo(this::onPlayers, (code, msg) -> com.c.a.d_2.e("====> player list failed: " + code));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerCountEvent event) {
        refresh();
    }

    /**
     * Package-private and reached through the method reference in refresh. The response list is
     * copied before it is wrapped, so later changes to rsp.players do not alter the snapshot.
     */
    void onPlayers(GamePlayersInfoRsp rsp) {
        List<GamePlayerInfo> list = new ArrayList<>(rsp.players);
        players = Collections.unmodifiableList(list);
        // With no user loaded, selfId is 0, so only a player whose id is 0 would be marked as
        // self.
        long selfId = GameContext.userInfo == null ? 0 : GameContext.userInfo.getUserId();
        // The loop does not stop at a match; if several entries share the id, the last one sets
        // GameContext.
        for (GamePlayerInfo p : list) {
            if (p.id == selfId) {
                GameContext.setSelf(p.clientId, p.gameName);
            }
        }
        // A fresh ArrayList is posted, so subscribers may change it without touching the snapshot.
        // Because it is sticky, panels that register later still receive the latest list.
        EventBusHelper.postSticky(new ArrayList<>(list));
    }

    public List<GamePlayerInfo> getPlayers() {
        // Returns a modifiable copy; changes to it never reach the snapshot.
        return new ArrayList<>(players);
    }

    public List<GamePlayerInfo> getPlayerList() {
        return getPlayers();
    }

    public List<Integer> getPlayerIds() {
        List<Integer> ids = new ArrayList<>();
        for (GamePlayerInfo p : players) {
            ids.add(p.id);
        }
        return ids;
    }

    /** The player with this id, or an entry with empty names when there is none. */
    public GamePlayerInfo getPlayer(int id) {
        // Scans the snapshot in order and returns the first match.
        for (GamePlayerInfo p : players) {
            if (p.id == id) {
                return p;
            }
        }
        return unknown();
    }

    /** The player with this client id, or an entry with empty names when there is none. */
    public GamePlayerInfo getPlayer(String clientId) {
        for (GamePlayerInfo p : players) {
            // Each stored clientId must be non-null or this call throws; a null argument simply
            // matches nothing.
            if (p.clientId.equals(clientId)) {
                return p;
            }
        }
        return unknown();
    }

    /** The player with this client id or game name. */
    public GamePlayerInfo findPlayer(String clientIdOrName) {
        for (GamePlayerInfo p : players) {
            // The first entry whose client id or game name equals the argument wins.
            if (p.clientId.equals(clientIdOrName) || p.gameName.equals(clientIdOrName)) {
                return p;
            }
        }
        return unknown();
    }

    public boolean hasPlayer(String clientId) {
        for (GamePlayerInfo p : players) {
            if (p.clientId.equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    public String getGameName(int id) {
        return getPlayer(id).gameName;
    }

    public String getNickName(int id) {
        return getPlayer(id).nickName;
    }

    /** The name the room shows for the player (see setNicknameMapper). */
    public String getPlayerName(int id) {
        // The mapper is given a one-element list and its first result is used, so a mapper that
        // returns an empty list makes this throw. For an unknown id the default mapper reads the
        // blank entry's nickName, which unknown does not set.
        return nicknameMapper.call(Collections.singletonList(getPlayer(id))).get(0).name;
    }

    public PlayerProfile getProfile(String clientId) {
        GamePlayerInfo p = getPlayer(clientId);
        // A missing client id gives the blank entry, so the id is the GamePlayerInfo default and
        // the name is whatever the mapper makes of that entry.
        return new PlayerProfile(p.id, nicknameMapper.call(Collections.singletonList(p)).get(0).name);
    }

    /** How the room shows the players' names (a game may hide them). */
    public void setNicknameMapper(Func1<List<GamePlayerInfo>, List<NicknameInfo>> mapper) {
        nicknameMapper = mapper;
    }

    public String getSelfName() {
        return GameContext.myName;
    }

    public int getSelfId() {
        // Narrows the long user id to int; returns 0 while no user is loaded.
        return GameContext.userInfo == null ? 0 : (int) GameContext.userInfo.getUserId();
    }

    public int getPlayerId() {
        return getSelfId();
    }

    /** The id of the player with this client id or game name (0 for none). */
    public int getPlayerId(String clientId) {
        return findPlayer(clientId).id;
    }

    public int getUid(String clientId) {
        return getPlayerId(clientId);
    }

    /** The teams a team game put the players in, by client id. */
    public void setTeams(java.util.Map<String, Integer> teams) {
        this.teams = new java.util.HashMap<>(teams);
    }

    /** The team of the player (client id or game name), -1 when he has none. */
    public int getTeam(String clientIdOrName) {
        // The argument is resolved to a client id first, so a game name works too. An unknown
        // player gives the blank entry's clientId, which has a team only if that value is a key in
        // the map.
        Integer team = teams.get(findPlayer(clientIdOrName).clientId);
        return team == null ? -1 : team;
    }

    /** The room's id as text, empty when there is no room. */
    public String getRoomId() {
        return GameContext.gameInfo == null ? "" : String.valueOf(GameContext.gameInfo.getGameId());
    }

    /** What the host may do to a player: kick (0), and in a lobby room also block the IP (1). */
    public List<Integer> getOptions() {
        // Server rooms offer only kick. Both results are fixed-size lists, so callers must not add
        // to them.
        return GameContext.isServerRoom() ? Collections.singletonList(0) : Arrays.asList(0, 1);
    }

    private static GamePlayerInfo unknown() {
        // Only name is set; every other field, including clientId, keeps its class default.
        GamePlayerInfo p = new GamePlayerInfo();
        p.name = "";
        return p;
    }

    /** The name a player is shown under. */
    public static class NicknameInfo {
        public final String clientId;
        public final String name;

        public NicknameInfo(String clientId, String name) {
            this.clientId = clientId;
            this.name = name;
        }
    }

    /** A player as a mini-game shows them. */
    public static class PlayerProfile {
        public final int id;
        public final String name;

        PlayerProfile(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
