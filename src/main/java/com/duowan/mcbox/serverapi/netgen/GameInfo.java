/*
 * Holds one game entry as carried in the game list responses: identity, creator, version, player
 * counts, map, mode, TCP and UDP address, ping, ups, an error count and display flags. Every field
 * carries @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation reads and
 * writes all of them. Instances are plain mutable beans. setAll overwrites one in place from
 * another, so anything holding the same reference sees the refreshed values, and toString dumps
 * every field for logging.
 */
package com.duowan.mcbox.serverapi.netgen;

import com.google.gson.annotations.Expose;

public class GameInfo {

    /**
     * Integer and boolean fields without an initializer start at 0 or false. Most String fields
     * start as "", so callers can read them without a null check; description and ip are the
     * exceptions.
     */
    @Expose
    private int id;

    @Expose
    private String name = "";

    @Expose
    private int creatorId;

    @Expose
    private String creatorName = "";

    @Expose
    private String gameVer = "";

    @Expose
    private int maxPlayers;

    @Expose
    private int curPlayers;

    @Expose
    private String password = "";

    @Expose
    private String createdAt = "";

    @Expose
    private String gameMap = "";

    @Expose
    private String mapSize = "";

    @Expose
    private int gameMode;

    @Expose
    private String creatorIcon = "";

    /**
     * Unlike most String fields this one has no initializer. It stays null until set or
     * deserialized, so getDescription returns null and toString prints 'null'.
     */
    @Expose
    private String description;

    /**
     * Starts true, so a fresh entry reports isActive() as true until setActive(false) or setAll
     * changes it.
     */
    @Expose
    private boolean active = true;

    /**
     * Defaults to -1 rather than 0, so an unassigned value stays distinguishable from a real ping
     * of 0.
     */
    @Expose
    private int ping = -1;

    @Expose
    private String matchVer = "";

    /**
     * No initializer, so it is null until set, unlike udpIp, which starts as "".
     */
    @Expose
    private String ip;

    @Expose
    private int port;

    /**
     * Starts at -1, like ping, rather than 0.
     */
    @Expose
    private int ups = -1;

    @Expose
    private int errcnt;

    @Expose
    private String udpIp = "";

    @Expose
    private int udpPort;

    /**
     * showGameState starts true and showTimeout starts false. Both are copied by setAll and
     * printed by toString.
     */
    @Expose
    private boolean showGameState = true;

    @Expose
    private boolean showTimeout = false;

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getCreatorIcon() {
        return this.creatorIcon;
    }

    public int getCreatorId() {
        return this.creatorId;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public int getCurPlayers() {
        return this.curPlayers;
    }

    public String getDescription() {
        return this.description;
    }

    public int getErrcnt() {
        return this.errcnt;
    }

    public String getGameMap() {
        return this.gameMap;
    }

    public int getGameMode() {
        return this.gameMode;
    }

    public String getGameVer() {
        return this.gameVer;
    }

    public int getId() {
        return this.id;
    }

    public String getIp() {
        return this.ip;
    }

    public String getMapSize() {
        return this.mapSize;
    }

    public String getMatchVer() {
        return this.matchVer;
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPing() {
        return this.ping;
    }

    public int getPort() {
        return this.port;
    }

    public String getUdpIp() {
        return this.udpIp;
    }

    public int getUdpPort() {
        return this.udpPort;
    }

    public int getUps() {
        return this.ups;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isShowGameState() {
        return this.showGameState;
    }

    public boolean isShowTimeout() {
        return this.showTimeout;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Copies all 25 fields from info into this object, one assignment each, so this instance keeps
     * its identity while taking on the other's state. Strings are shared by reference, which does
     * no harm because they are immutable. A null info throws NullPointerException on the first
     * read, before any field has changed. Any new field must be added here as well, or copies will
     * keep the old value.
     */
    public void setAll(GameInfo info) {
        this.id = info.id;
        this.name = info.name;
        this.creatorId = info.creatorId;
        this.creatorName = info.creatorName;
        this.gameVer = info.gameVer;
        this.maxPlayers = info.maxPlayers;
        this.curPlayers = info.curPlayers;
        this.password = info.password;
        this.createdAt = info.createdAt;
        this.gameMap = info.gameMap;
        this.mapSize = info.mapSize;
        this.gameMode = info.gameMode;
        this.creatorIcon = info.creatorIcon;
        this.description = info.description;
        this.active = info.active;
        this.ping = info.ping;
        this.matchVer = info.matchVer;
        this.ip = info.ip;
        this.port = info.port;
        this.ups = info.ups;
        this.errcnt = info.errcnt;
        this.showGameState = info.showGameState;
        this.udpIp = info.udpIp;
        this.udpPort = info.udpPort;
        this.showTimeout = info.showTimeout;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatorIcon(String creatorIcon) {
        this.creatorIcon = creatorIcon;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCurPlayers(int curPlayers) {
        this.curPlayers = curPlayers;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrcnt(int errcnt) {
        this.errcnt = errcnt;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public void setMatchVer(String matchVer) {
        this.matchVer = matchVer;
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

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setShowGameState(boolean showGameState) {
        this.showGameState = showGameState;
    }

    public void setShowTimeout(boolean showTimeout) {
        this.showTimeout = showTimeout;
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

    /**
     * Prints all 25 fields in declaration order, with String values wrapped in single quotes. A
     * null description or ip shows as 'null', and an empty one shows as ''.
     */
    @Override
    public String toString() {
        return "GameInfo{id=" + this.id + ", name='" + this.name + '\'' + ", creatorId=" + this.creatorId + ", creatorName='"
                + this.creatorName + '\'' + ", gameVer='" + this.gameVer + '\'' + ", maxPlayers=" + this.maxPlayers
                + ", curPlayers=" + this.curPlayers + ", password='" + this.password + '\'' + ", createdAt='" + this.createdAt + '\''
                + ", gameMap='" + this.gameMap + '\'' + ", mapSize='" + this.mapSize + '\'' + ", gameMode=" + this.gameMode
                + ", creatorIcon='" + this.creatorIcon + '\'' + ", description='" + this.description + '\'' + ", active="
                + this.active + ", ping=" + this.ping + ", matchVer='" + this.matchVer + '\'' + ", ip='" + this.ip + '\''
                + ", port=" + this.port + ", ups=" + this.ups + ", errcnt=" + this.errcnt + ", udpIp='" + this.udpIp
                + '\'' + ", udpPort=" + this.udpPort + ", showGameState=" + this.showGameState + ", showTimeout="
                + this.showTimeout + '}';
    }
}
