/*
 * Collects a game's result through setters called by the host. upload turns it into a type 14
 * report, serializes it with Gson and passes it to FloatConfig.reportGameResult. clear drops only
 * the end of a game and keeps startTime and gameInfo; reset drops those as well.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.base;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingPlayer;
import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's record of a watch fort game, reported to the main process when a core is broken
 * (type 14): start and end, the winning team (1 stone, 2 wither), who broke the core, the map, and
 * each team's players with their heroes, kills and deaths.
 */
public class GameResultRecorder {

    private static final GameResultRecorder INSTANCE = new GameResultRecorder();

    private long startTime;
    private long endTime;
    private int resultType;
    private GamePlayerInfo breaker;
    private GameInfo gameInfo;
    /**
     * Starts as an empty list, and clear puts in a new empty one, so an upload with no setStats
     * reports empty teams.
     */
    private List<GamingPlayer> stats = new ArrayList<>();

    public static GameResultRecorder getInstance() {
        return INSTANCE;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setBreaker(GamePlayerInfo breaker) {
        this.breaker = breaker;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setStats(List<GamingPlayer> stats) {
        this.stats = stats;
    }

    public void upload() {
        WatchFortReport report = new WatchFortReport();
        report.type = 14;
        report.start = startTime;
        report.end = endTime;
        DataBean data = new DataBean();
        data.winner = resultType;
        // With no breaker or no game info, the report carries 0 for the breaker id or the map.
        data.destroyCore = breaker == null ? 0 : breaker.id;
        data.mapId = gameInfo == null ? 0 : gameInfo.mapId;
        data.destroyDark = new ArrayList<>();
        data.stone = new ArrayList<>();
        data.wither = new ArrayList<>();
        // Team 1 goes to stone and every other team value, 0 included, goes to wither. Each entry
        // copies the player's uid, hero, kills and deaths.
        for (GamingPlayer p : stats) {
            (p.team == 1 ? data.stone : data.wither).add(new PlayersBean(p.uid, p.heroName, p.kill, p.dead));
        }
        report.data = data;
        FloatConfig.reportGameResult(new Gson().toJson(report));
    }

    /** Forgets the game's end (its start stays for the next game of the round). */
    public void clear() {
        endTime = 0;
        resultType = 0;
        breaker = null;
        // A new list, not a cleared one, because the old list may be the one the caller passed to
        // setStats.
        stats = new ArrayList<>();
    }

    /** A new game. */
    public void reset() {
        clear();
        startTime = 0;
        gameInfo = null;
    }
}
