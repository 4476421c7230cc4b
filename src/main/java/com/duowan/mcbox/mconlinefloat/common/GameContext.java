/*
 * Static holder of the current room and user, shared by the whole process. load reads the config
 * and the personal info over the binder, builds a GameInfo and passes it through setRoom and
 * setUser. Those two methods copy one object into every alias field and derive the plain fields
 * from it. PlayerManager later calls setSelf once the player list shows the local entry. Getters
 * fall back to the lobby's GameState when no room was loaded, and the link and network queries
 * read PomeloClientManager, McGameAgent and GameState directly.
 */
package com.duowan.mcbox.mconlinefloat.common;

import android.os.RemoteException;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mconline.core.b.ServerInfoHolder;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.model.MyPersonalInfo;
import com.duowan.zaltalix.core.state.GameState;

/**
 * The room the player is in and who the player is. In the game process the overlay loads it from
 * the float service (load) before its panel is built; the room fields (gameInfo and its other
 * names) and the user fields (userInfo and its other names) hold one object each. In the main
 * process the getters that the float service calls read the lobby's own state.
 */
public class GameContext {

    /**
     * All five room fields point at the same GameInfo, because setRoom assigns them together;
     * assign them through setRoom so they stay equal.
     */
    public static GameInfo gameInfo;
    public static GameInfo room;
    public static GameInfo roomInfo;
    public static GameInfo gameRoom;
    public static GameInfo game;

    /**
     * All five user fields point at the same MyPersonalInfo, because setUser assigns them
     * together.
     */
    public static MyPersonalInfo userInfo;
    public static MyPersonalInfo user;
    public static MyPersonalInfo myInfo;
    public static MyPersonalInfo currentUser;
    public static MyPersonalInfo selfUser;

    /**
     * The raw config from load, which may be null even when the room fields are set.
     */
    public static GameConfigParams gameParams;

    /** The local player's pairing id in the room (GamePlayerInfo.clientId); set from the player list. */
    public static String clientId = "";
    public static String selfClientId = "";
    /** The local player's name in the game. */
    public static String myName = "";
    public static String gameName = "";
    public static String nickName = "";
    public static String myUserId = "";
    /** Id of the local player's entry in the room's player list. */
    public static String localPlayer = "";

    /**
     * Copied from the GameInfo by setRoom; maxPlayers, maxPlayerCount and seatCount always hold
     * the same value.
     */
    public static int mode;
    public static int mapId;
    public static int maxPlayers;
    public static int maxPlayerCount;
    public static int seatCount;
    /** Kills to win a team game: the lobby's default unless the room sets it. */
    public static int targetScore = com.duowan.zaltalix.core.model.Constants.DEFAULT_PVP_WINNER_CNT;
    /** A timed game's length: the lobby's default unless the room sets it. */
    public static int gameTimeMinutes = com.duowan.zaltalix.core.model.Constants.DEFAULT_PVP_STOP_TIME;

    /** What tapping a player in a mini-game frame's list does; nothing unless set. */
    public static com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter.OnPlayerClickListener listener;

    /**
     * Set only by load, from service.isGameRunning(). Until load runs it is false, and isHost then
     * relies only on comparing the creator id with the user id.
     */
    private static boolean host;

    /**
     * Fills the context from the float service: the room's config, its host and the user.
     */
    public static void load(ZaltaLixFloatInterface service) throws RemoteException {
        GameConfigParams config = service.getGameConfigParams();
        MyPersonalInfo me = service.getPersonalInfo();
        GameInfo info = new GameInfo();
        // With no config the new GameInfo keeps its constructor defaults for every copied field.
        if (config != null) {
            info.setGameId(config.getGameId());
            info.name = config.getName();
            info.creatorName = config.getCreatorName();
            info.creatorIcon = config.getCreatorIcon();
            info.description = config.getDescription();
            info.gameMap = config.getGameMap();
            info.mapSize = config.getMapSize();
            info.maxPlayers = config.getMaxPlayers();
            info.gameVer = config.getGameVer();
            info.setGameMode(config.getGameMode());
        }
        host = service.isGameRunning();
        // While this device hosts, the service answers the room's player limit there
        // (FriendService.getOwnerId): the room's creator is the user.
        info.creatorId = host && me != null ? (int) me.getUserId() : service.getFloatSize();
        setRoom(info, config);
        // A missing personal info becomes an empty MyPersonalInfo, so the user alias fields are
        // never null after load.
        setUser(me == null ? new MyPersonalInfo() : me);
    }

    public static void setRoom(GameInfo info, GameConfigParams config) {
        // The chained assignment makes every alias the same object, so changing one alias's
        // contents changes what all of them show.
        gameInfo = room = roomInfo = gameRoom = game = info;
        gameParams = config;
        maxPlayers = maxPlayerCount = seatCount = info.maxPlayers;
        mode = info.getGameMode();
        mapId = info.mapId;
    }

    public static void setUser(MyPersonalInfo me) {
        userInfo = user = myInfo = currentUser = selfUser = me;
        // A null nickname becomes "", and myUserId is the decimal text of the numeric user id.
        nickName = me.getNickName() == null ? "" : me.getNickName();
        myUserId = String.valueOf(me.getUserId());
        // A null player name leaves myName and gameName as they were, so a name set earlier by
        // setSelf survives.
        if (me.getPlayerName() != null) {
            myName = gameName = me.getPlayerName();
        }
    }

    /** The local player's entry in the room's player list. */
    public static void setSelf(String selfClientId, String gameName) {
        // clientId, selfClientId and localPlayer all get the same value, and so do myName and
        // gameName.
        GameContext.clientId = GameContext.selfClientId = GameContext.localPlayer = selfClientId;
        GameContext.myName = GameContext.gameName = gameName;
    }

    /** This device hosts the room. */
    public static boolean isHost() {
        // True when load saw the game running here, or when the loaded room's creatorId equals the
        // user's id. Before both the room and the user are set, only the first case can apply.
        return host || (gameInfo != null && userInfo != null && gameInfo.creatorId == userInfo.getUserId());
    }

    public static boolean isCreator() {
        return isHost();
    }

    public static boolean isClient() {
        return !isHost();
    }

    /** The link that carries messages between the players of the room is up. */
    public static boolean isConnected() {
        return PomeloClientManager.getInstance().isConnected();
    }

    /** The local player is in the game world (the game core lists the world's players). */
    public static boolean isInGame() {
        return !McGameAgent.getInstance().getPlayerList().isEmpty();
    }

    /** A game with no lobby room behind it: no room number, nobody to invite into it. */
    public static boolean isLocalRoom() {
        // A game id of 0 or below counts as local, whether it comes from the loaded room or from
        // GameState.
        return getGameInfo().getGameId() <= 0;
    }

    public static boolean isInviteDisabled() {
        return isLocalRoom();
    }

    /** 1 host (may kick), 2 online server, 0 guest. */
    public static int getPlayerListMode() {
        // A server room takes precedence over hosting, so a host in a server room still gets 2.
        return isServerRoom() ? 2 : isHost() ? 1 : 0;
    }

    public static GameInfo getGameInfo() {
        // A loaded room is returned as the shared object. The fallback builds a fresh GameInfo on
        // every call, so changes made to that copy are not kept.
        if (gameInfo != null) {
            return gameInfo;
        }
        // The lobby's GameInfo is a different type, so its fields are copied one by one. Fields it
        // does not copy, such as mapId and description, keep the bean's defaults.
        com.duowan.mcbox.serverapi.netgen.GameInfo lobby = GameState.getInfo();
        GameInfo info = new GameInfo();
        info.setGameId(lobby.getId());
        info.name = lobby.getName();
        info.creatorId = lobby.getCreatorId();
        info.creatorName = lobby.getCreatorName();
        info.creatorIcon = lobby.getCreatorIcon();
        info.maxPlayers = lobby.getMaxPlayers();
        info.curPlayers = lobby.getCurPlayers();
        info.setGameMode(lobby.getGameMode());
        return info;
    }

    public static int getRoomId() {
        // Uses the same sources in the same order as getGameInfo: the loaded room first, then the
        // lobby's record.
        return gameInfo != null ? gameInfo.getGameId() : GameState.getInfo().getId();
    }

    public static boolean isServerRoom() {
        return ServerInfoHolder.getServerRoom() != null;
    }

    public static GetMyDomainServersRsp.DataBean getServerRoom() {
        return ServerInfoHolder.getServerRoom();
    }

    /** The link quality to the room host as the lobby measured it (ups), -1 when not measured. */
    public static int getTcpDelay() {
        return GameState.getInfo().getUps();
    }

    public static int getTcpErrorCount() {
        // Error count from the same lobby record that getTcpDelay reads.
        return GameState.getInfo().getErrcnt();
    }

    /** The room's ping in ms, as the lobby measured it. */
    public static int getNetDelay() {
        return GameState.getInfo().getPing();
    }
}
