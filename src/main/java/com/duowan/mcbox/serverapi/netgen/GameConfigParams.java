/*
 * Describes a game session and carries it between Android components as a Parcelable. Its fields
 * cover the id, name, creator, version strings, player limit, passwords, map, mode, description,
 * status ints and a UDP host and port. Every field has a default, so new GameConfigParams() is
 * usable before any setter runs. writeToParcel and CREATOR.createFromParcel form one fixed layout
 * of 18 values, seven ints and eleven strings, and the two must stay in the same order.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

public class GameConfigParams implements Parcelable {

    /**
     * Static, so it is not part of the parcel layout.
     */
    private static final long serialVersioUID = 2039L;

    private int gameId = 0;
    /**
     * These display defaults hold for objects built with the no-arg constructor; a parcel read
     * overwrites all of them.
     */
    private String name = "[星河-我的世界联机]";
    private String creatorName = "星河用户";
    private String gameVer = "";
    private int maxPlayers = 5;
    private String password = "";
    private String gameMap = "";
    private String mapSize = "未知大小";
    private int gameMode = 1;
    private String creatorIcon = "";
    private String description = "[星河-我的世界，一起来嗨皮吧!]";
    private String versionCode = "";
    private String sharePassword = "";
    private int available = 0;
    /**
     * Starts at -1 rather than 0; the value is copied through the parcel unchanged like every
     * other int.
     */
    private int ups = -1;
    private int appVersionCode = 0;
    private String udpIp = "";
    private int udpPort = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.gameId);
        parcel.writeString(this.name);
        parcel.writeString(this.creatorName);
        parcel.writeString(this.gameVer);
        parcel.writeInt(this.maxPlayers);
        parcel.writeString(this.password);
        parcel.writeString(this.gameMap);
        parcel.writeString(this.mapSize);
        parcel.writeInt(this.gameMode);
        parcel.writeString(this.creatorIcon);
        parcel.writeString(this.description);
        parcel.writeString(this.versionCode);
        parcel.writeString(this.sharePassword);
        // available, ups and appVersionCode are three consecutive ints, so swapping two of them
        // would not fail but would silently exchange their values.
        parcel.writeInt(this.available);
        parcel.writeInt(this.ups);
        parcel.writeInt(this.appVersionCode);
        parcel.writeString(this.udpIp);
        parcel.writeInt(this.udpPort);
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public int getAvailable() {
        return available;
    }

    public String getCreatorIcon() {
        return creatorIcon;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getDescription() {
        return description;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameMap() {
        return gameMap;
    }

    public int getGameMode() {
        return gameMode;
    }

    public String getGameVer() {
        return gameVer;
    }

    public String getMapSize() {
        return mapSize;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getSharePassword() {
        return sharePassword;
    }

    public String getUdpIp() {
        return udpIp;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public int getUps() {
        return ups;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCreatorIcon(String creatorIcon) {
        this.creatorIcon = creatorIcon;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setGameMap(String gameMap) {
        this.gameMap = gameMap;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSharePassword(String sharePassword) {
        this.sharePassword = sharePassword;
    }

    public void setUdpIp(String udpIp) {
        this.udpIp = udpIp;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Assigns fields directly rather than through setters; the creator is nested in the class and
     * can reach its private members.
     */
    public static final Parcelable.Creator<GameConfigParams> CREATOR = new Parcelable.Creator<GameConfigParams>() {
        @Override
        public GameConfigParams createFromParcel(Parcel parcel) {
            // No constructor is declared, so this is the implicit one; its defaults are then all
            // overwritten by the 18 reads below.
            GameConfigParams gameConfigParams = new GameConfigParams();

            gameConfigParams.gameId = parcel.readInt();
            // readString returns null if null was written, so a field set to null does not fall
            // back to its default after the round trip.
            gameConfigParams.name = parcel.readString();
            gameConfigParams.creatorName = parcel.readString();
            gameConfigParams.gameVer = parcel.readString();
            gameConfigParams.maxPlayers = parcel.readInt();
            gameConfigParams.password = parcel.readString();
            gameConfigParams.gameMap = parcel.readString();
            gameConfigParams.mapSize = parcel.readString();
            gameConfigParams.gameMode = parcel.readInt();
            gameConfigParams.creatorIcon = parcel.readString();
            gameConfigParams.description = parcel.readString();
            gameConfigParams.versionCode = parcel.readString();
            gameConfigParams.sharePassword = parcel.readString();
            gameConfigParams.available = parcel.readInt();
            gameConfigParams.ups = parcel.readInt();
            gameConfigParams.appVersionCode = parcel.readInt();
            gameConfigParams.udpIp = parcel.readString();
            gameConfigParams.udpPort = parcel.readInt();
            return gameConfigParams;
        }

        @Override
        public GameConfigParams[] newArray(int i) {
            return new GameConfigParams[i];
        }
    };
}
