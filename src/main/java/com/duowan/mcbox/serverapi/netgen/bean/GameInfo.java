/*
 * Game record passed between Android components as a Parcelable, with most fields public and read
 * or written directly. The game id and the mode are each kept in two fields. getGameId and
 * getGameMode resolve each pair into one value, and setGameId and setGameMode write both fields of
 * their pair. setAll overwrites this object with another's values. writeToParcel and CREATOR's
 * createFromParcel serialise the same fields in one fixed order.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameInfo implements Parcelable {
    public String name = "";
    public int creatorId;
    public String creatorName = "";
    public String gameVer = "";
    public int maxPlayers = 5;
    public int curPlayers;
    public String password = "";
    public String createdAt = "";
    public String gameMap = "";
    public String mapSize = "";
    /**
     * Both mode fields start at 1; getGameMode decides which of them is reported.
     */
    private int newGameMode = 1;// 游戏模式 3 游乐模式 4 创造 0未知模式
    private int gameMode = 1;// 游戏模式，3 游乐 4 创造 5pvp 6 冒险 7探险
    public String creatorIcon = "";
    public String description = "";
    /**
     * Paired with gameId; a nonzero id takes precedence in getGameId.
     */
    private int id = 0;
    public boolean active = true;
    public int ping = -1;
    public String matchVer = "";
    public String ip;
    public int port;
    public int ups = -1;
    public int errcnt;
    public boolean showGameState = true;
    public String udpIp = "";
    public int udpPort;
    public int mapId;
    public boolean showTimeout = false;
    public String mapCodeName = "";// 该地图的唯一编码
    public int like = 0;// 收藏次数
    public String likeRank = "";// 收藏排名
    public String mapTypeName = "";// 所属组名
    public String reportedTimes = ""; // 状态字， 0x01-被锁定 0x02-不可见
    private int gameId = 0;
    public int available = 0;// "变量按bit位来解释 0:非0:有密码 1：正在玩 2：小包 3:开房模式"
    public int appVerCode = 0;// 该游戏的app版本号
    public int locked = -1; // 该游戏是否已锁定
    public int reportLimit = 0;// 当前举报是否超过限制，0：未超过，1超过
    public int scope = 1; //游戏是否支持跨版本交互，0：支持；1：不支持 （默认不支持）
    public String worldItemName;// 该世界正在玩的物品名称
    public boolean vipIsExpire = true;// 0是VIP， 1非VIP
    public int vipType;
    public int matchFlag = 0;//0 关闭匹配  1打开匹配

    /**
     * Returns id when it is nonzero and falls back to gameId otherwise. For example, id 0 with
     * gameId 42 gives 42, while id 7 with gameId 42 gives 7.
     */
    public int getGameId() {
        if (0 != id) {
            return id;
        } else {
            return gameId;
        }
    }

    /**
     * Writes both id fields, so getGameId returns the new value whichever field it ends up
     * reading.
     */
    public void setGameId(int gameId) {
        this.id = gameId;
        this.gameId = gameId;
    }

    /**
     * If newGameMode is 0, the result is 1. If newGameMode is still 1, a gameMode other than 1 is
     * returned instead. In every other case newGameMode is returned. For example, newGameMode 1
     * with gameMode 5 gives 5, newGameMode 4 with gameMode 1 gives 4, and newGameMode 0 gives 1
     * whatever gameMode holds.
     */
    public int getGameMode() {
        if (0 == newGameMode) {
            return 1;
        }
        if (1 != gameMode && 1 == newGameMode) {
            return gameMode;
        }
        return newGameMode;
    }

    /**
     * gameMode is capped at 7 while newGameMode keeps the raw value. setGameMode(9) stores 7 and
     * 9, and getGameMode then returns 9. setGameMode(0) stores 0 in both fields, and getGameMode
     * then returns 1.
     */
    public void setGameMode(int gameMode) {
        this.gameMode = gameMode <= 7 ? gameMode : 7;
        this.newGameMode = gameMode;
    }

    /**
     * Copies every field of the given object into this one, including both id and both mode
     * fields; new fields must be added here by hand as well.
     */
    public void setAll(GameInfo gameInfo) {
        this.id = gameInfo.id;
        this.name = gameInfo.name;
        this.creatorId = gameInfo.creatorId;
        this.creatorName = gameInfo.creatorName;
        this.gameVer = gameInfo.gameVer;
        this.maxPlayers = gameInfo.maxPlayers;
        this.curPlayers = gameInfo.curPlayers;
        this.password = gameInfo.password;
        this.createdAt = gameInfo.createdAt;
        this.gameMap = gameInfo.gameMap;
        this.mapSize = gameInfo.mapSize;
        this.newGameMode = gameInfo.newGameMode;
        this.gameMode = gameInfo.gameMode;
        this.creatorIcon = gameInfo.creatorIcon;
        this.description = gameInfo.description;
        this.active = gameInfo.active;
        this.ping = gameInfo.ping;
        this.matchVer = gameInfo.matchVer;
        this.ip = gameInfo.ip;
        this.port = gameInfo.port;
        this.ups = gameInfo.ups;
        this.errcnt = gameInfo.errcnt;
        this.showGameState = gameInfo.showGameState;
        this.udpIp = gameInfo.udpIp;
        this.udpPort = gameInfo.udpPort;
        this.mapId = gameInfo.mapId;
        this.showTimeout = gameInfo.showTimeout;
        this.mapCodeName = gameInfo.mapCodeName;
        this.like = gameInfo.like;
        this.likeRank = gameInfo.likeRank;
        this.mapTypeName = gameInfo.mapTypeName;
        this.reportedTimes = gameInfo.reportedTimes;
        this.gameId = gameInfo.gameId;
        this.available = gameInfo.available;
        this.appVerCode = gameInfo.appVerCode;
        this.locked = gameInfo.locked;
        this.scope = gameInfo.scope;
        this.reportLimit = gameInfo.reportLimit;
        this.worldItemName = gameInfo.worldItemName;
        this.vipIsExpire = gameInfo.vipIsExpire;
        this.vipType = gameInfo.vipType;
        this.matchFlag = gameInfo.matchFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format, and createFromParcel reads the same fields in the same
     * order, so an added or moved field must change both. Booleans go out as int 1 or 0, and mapId
     * comes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeString(this.gameVer);
        dest.writeInt(this.maxPlayers);
        dest.writeInt(this.curPlayers);
        dest.writeString(this.password);
        dest.writeString(this.createdAt);
        dest.writeString(this.gameMap);
        dest.writeString(this.mapSize);
        dest.writeInt(this.newGameMode);
        dest.writeInt(this.gameMode);
        dest.writeString(this.creatorIcon);
        dest.writeString(this.description);
        dest.writeInt(this.active ? 1 : 0);
        dest.writeInt(this.ping);
        dest.writeString(this.matchVer);
        dest.writeString(this.ip);
        dest.writeInt(this.port);
        dest.writeInt(this.ups);
        dest.writeInt(this.errcnt);
        dest.writeString(this.udpIp);
        dest.writeInt(this.udpPort);
        dest.writeInt(this.showGameState ? 1 : 0);
        dest.writeInt(this.showTimeout ? 1 : 0);
        dest.writeString(this.mapCodeName);
        dest.writeInt(this.like);
        dest.writeString(this.likeRank);
        dest.writeString(this.mapTypeName);
        dest.writeString(this.reportedTimes);
        dest.writeInt(this.gameId);
        dest.writeInt(this.available);
        dest.writeInt(this.appVerCode);
        dest.writeInt(this.locked);
        dest.writeInt(this.scope);
        dest.writeInt(this.reportLimit);
        dest.writeString(this.worldItemName);
        dest.writeInt(this.vipIsExpire ? 1 : 0);
        dest.writeInt(this.vipType);
        dest.writeInt(this.matchFlag);
        dest.writeInt(this.mapId);
    }

    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel source) {
            // Builds through the no-argument constructor and assigns fields directly, not through
            // setGameId or setGameMode, so both fields of each pair come back exactly as written.
            // A boolean comes back true only when its int is exactly 1.
            GameInfo info = new GameInfo();
            info.id = source.readInt();
            info.name = source.readString();
            info.creatorId = source.readInt();
            info.creatorName = source.readString();
            info.gameVer = source.readString();
            info.maxPlayers = source.readInt();
            info.curPlayers = source.readInt();
            info.password = source.readString();
            info.createdAt = source.readString();
            info.gameMap = source.readString();
            info.mapSize = source.readString();
            info.newGameMode = source.readInt();
            info.gameMode = source.readInt();
            info.creatorIcon = source.readString();
            info.description = source.readString();
            info.active = source.readInt() == 1;
            info.ping = source.readInt();
            info.matchVer = source.readString();
            info.ip = source.readString();
            info.port = source.readInt();
            info.ups = source.readInt();
            info.errcnt = source.readInt();
            info.udpIp = source.readString();
            info.udpPort = source.readInt();
            info.showGameState = source.readInt() == 1;
            info.showTimeout = source.readInt() == 1;
            info.mapCodeName = source.readString();
            info.like = source.readInt();
            info.likeRank = source.readString();
            info.mapTypeName = source.readString();
            info.reportedTimes = source.readString();
            info.gameId = source.readInt();
            info.available = source.readInt();
            info.appVerCode = source.readInt();
            info.locked = source.readInt();
            info.scope = source.readInt();
            info.reportLimit = source.readInt();
            info.worldItemName = source.readString();
            info.vipIsExpire = source.readInt() == 1;
            info.vipType = source.readInt();
            info.matchFlag = source.readInt();
            info.mapId = source.readInt();
            return info;
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}
