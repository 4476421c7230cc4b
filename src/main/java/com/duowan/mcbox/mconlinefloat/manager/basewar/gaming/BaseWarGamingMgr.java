/*
 * Runs a base war match. Once register is called, every player's instance copies the broadcasts it
 * hears into fields and streams: settings, base coordinates, countdown, kill table, kill feed and
 * result. Only the host runs startHost, which seeds the kill table, hands out the starting gold,
 * hooks the world's onPlayerKilled event and starts a one-second timer. Kills update the table and
 * grant gold, and when the timer reaches zero endHost picks the winner and reports it to the
 * players, to FloatConfig and to the server.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameApi;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.mcbox.mconlinefloat.manager.basewar.BaseWarMapInfo;
import com.duowan.mcbox.mconlinefloat.manager.basewar.GameResultForReport;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamMgr;
import com.duowan.mcbox.mconlinefloat.manager.strengthenstore.StrengthenStoreManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarData;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarGoldSetting;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

/**
 * A base war match while it goes. The host reads the map's settings (the world's "basewar" file:
 * the match's time, gold, store; "map_info": the base of each side) and shares them when the match
 * is found; when it begins every player goes to his side's base, and the host gives
 * every player the base gold, counts down the match's time (GameCountDownMsg each second) and the
 * kills of each side (PlayersKillInfo; a kill also earns gold, more for the first blood and for
 * kills in a row, and is told as KillInfo). When the time is out the side with more kills wins
 * (the guard, who hold the base, on a tie): the result goes to every player (GameResult), to the
 * main process for the leaderboard, and to the server, which ends the match.
 */
public class BaseWarGamingMgr {

    public static final int DEFAULT_GAME_SECONDS = 300;
    public static final int DEFAULT_BASE_GOLD = 100;

    private static final BaseWarGamingMgr INSTANCE = new BaseWarGamingMgr();

    /**
     * Set only from shared messages; null until the first one arrives, and the defaults below
     * apply until then.
     */
    private BaseWarData settings;
    private BaseWarMapInfo mapInfo;
    /**
     * Per side, maps a client id to that player's kills, deaths and streak; each broadcast
     * replaces it whole, so only players seeded by startHost have entries.
     */
    private PlayersKillInfo kills = emptyKills();
    /**
     * The host's kill streaks by client id; a victim's streak is read before his death resets it,
     * to tell a shutdown kill.
     */
    private final HashMap<String, Integer> combos = new HashMap<>();
    private final BehaviorSubject<Long> countDown = BehaviorSubject.create(0L);
    private final BehaviorSubject<String> killFeed = BehaviorSubject.create("");
    /**
     * Seeded with an empty string, so a subscriber first gets a String and must check for
     * PlayersKillInfo.
     */
    private final BehaviorSubject<Object> scores = BehaviorSubject.create((Object) "");
    /**
     * Stays -1 while the match runs; once it is set, further kills are ignored.
     */
    private int winnerTeam = -1;
    private long startTime;
    private Subscription timer;

    public static BaseWarGamingMgr getInstance() {
        return INSTANCE;
    }

    public void register() {
        MessageBus bus = MessageBus.getInstance();
        // Each handler replaces the stored value or pushes to a stream; no history is kept.
        bus.subscribe(BaseWarData.class, data -> settings = data);
        bus.subscribe(BaseWarMapInfo.class, map -> mapInfo = map);
        bus.subscribe(GameCountDownMsg.class, msg -> countDown.onNext(msg.countDown));
        bus.subscribe(PlayersKillInfo.class, this::onKills);
        bus.subscribe(KillInfo.class, k -> killFeed.onNext(nameOf(k.killer) + " > " + nameOf(k.dead)));
        bus.subscribe(GameResult.class, this::onResult);
    }

    public void unregister() {
        stopTimer();
        // Unhooking here as well covers a release in mid-match, when endHost never ran.
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
        MessageBus bus = MessageBus.getInstance();
        bus.unsubscribe(BaseWarData.class);
        bus.unsubscribe(BaseWarMapInfo.class);
        bus.unsubscribe(GameCountDownMsg.class);
        bus.unsubscribe(PlayersKillInfo.class);
        bus.unsubscribe(KillInfo.class);
        bus.unsubscribe(GameResult.class);
    }

    /** The host: the map's settings to every player. */
    public void shareSettings() {
        // The settings and the map are loaded together; if the first load throws, the map is not
        // read either and both fall back.
        BaseWarData data = null;
        BaseWarMapInfo map = null;
        try {
            data = ConfigLoader.load("basewar", BaseWarData.class);
            map = ConfigLoader.load("map_info", BaseWarMapInfo.class);
        } catch (IOException e) {
            com.c.a.d_2.e(e);
        }
        // An empty object is sent in place of a missing file, so players still replace the
        // settings left from an earlier match.
        MessageBus.getInstance().send(data == null ? new BaseWarData() : data);
        MessageBus.getInstance().send(map == null ? new BaseWarMapInfo() : map);
    }

    /** The match begins: the local player to his side's base, when the map has one. */
    public void goToBase() {
        int team = BaseWarTeamMgr.getInstance().getTeam(GameContext.selfClientId);
        // A player on neither side, or a map without a base, stays where he is.
        BaseWarMapInfo.BaseWarCoordinate base = mapInfo == null ? null
                : team == BaseWarTeamMgr.GUARD ? mapInfo.guard : team == BaseWarTeamMgr.HUNTING ? mapInfo.hunting : null;
        if (base != null) {
            PlayerJni.teleport(new PlayerJni.Location(base.x, base.y, base.z, base.yaw));
        }
    }

    /** The host: the match begins. */
    public void startHost() {
        startTime = System.currentTimeMillis();
        winnerTeam = -1;
        combos.clear();
        // A fresh table with one zeroed entry per team member lets infoOf find every player before
        // any kill.
        kills = emptyKills();
        BaseWarTeamInfo teams = BaseWarTeamMgr.getInstance().getTeamInfo();
        for (BaseWarTeamInfo.TeamUserInfo u : teams.guard) {
            kills.guard.put(u.clientId, new PlayerKillInfo());
        }
        for (BaseWarTeamInfo.TeamUserInfo u : teams.hunting) {
            kills.hunting.put(u.clientId, new PlayerKillInfo());
        }
        MessageBus.getInstance().send(kills);
        BaseWarGoldSetting gold = goldSetting();
        // Every player starts with the map's base gold, or DEFAULT_BASE_GOLD when that is not
        // positive.
        StrengthenStoreManager.getInstance().start(PlayerManager.getInstance().getPlayers(),
                gold.baseGold > 0 ? gold.baseGold : DEFAULT_BASE_GOLD);
        // The event's two arguments are passed on in order, as killer name then victim name.
        CoreDispatcher.getInstance().register(new WorldEvent("onPlayerKilled", 2, a -> onKilled(a[0], a[1])));
        // The match length in seconds comes from settings.gt, or 300 when it is missing or not
        // positive.
        long seconds = settings != null && settings.gt > 0 ? settings.gt : DEFAULT_GAME_SECONDS;
        stopTimer();
        // Emits ticks 0 to seconds-1. With 300 seconds, tick 0 comes after one second and sends
        // 299, and tick 299 sends 0 and ends the match, so the count runs from 300 (sent at once
        // below) down to 0.
        timer = Observable.interval(1, TimeUnit.SECONDS).take((int) seconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    long left = seconds - tick - 1;
                    MessageBus.getInstance().send(new GameCountDownMsg(left));
                    if (left == 0) {
                        endHost();
                    }
                });
        MessageBus.getInstance().send(new GameCountDownMsg(seconds));
    }

    void onKilled(String killerName, String deadName) {
        GamePlayerInfo killer = PlayerManager.getInstance().findPlayer(killerName);
        GamePlayerInfo dead = PlayerManager.getInstance().findPlayer(deadName);
        // Kills after the result, or involving names not found in the room, are dropped.
        if (winnerTeam >= 0 || killer == null || dead == null) {
            return;
        }
        PlayerKillInfo k = infoOf(killer.clientId);
        PlayerKillInfo d = infoOf(dead.clientId);
        if (d != null) {
            d.dead++;
            d.combo = 0;
        }
        // The victim's streak is read before it is zeroed, so a shutdown can still be recognised
        // below.
        int deadCombo = combos.getOrDefault(dead.clientId, 0);
        combos.put(dead.clientId, 0);
        // Self-kills, team kills and killers without a side count only the death, with no kill or
        // gold; the table is still broadcast.
        if (k == null || killer == dead || BaseWarTeamMgr.getInstance().getTeam(killer.clientId)
                == BaseWarTeamMgr.getInstance().getTeam(dead.clientId)) {
            MessageBus.getInstance().send(kills);
            return;
        }
        // First blood is judged before this kill is added, so only the match's first counted kill
        // earns it.
        boolean first = totalKills() == 0;
        k.kill++;
        k.combo++;
        combos.put(killer.clientId, k.combo);
        BaseWarGoldSetting gold = goldSetting();
        int base = gold.baseGold > 0 ? gold.baseGold : DEFAULT_BASE_GOLD;
        // Bonuses are checked in this order: first blood; then a shutdown, when the victim had a
        // streak of 3 or more; then a double kill at streak 2; then a triple at 3 or more;
        // otherwise 1. With base 100 and a doubleKill of 1.5, for example, the killer gets 150.
        float factor = first ? gold.firstBlood : deadCombo >= 3 ? gold.shutDown
                : k.combo == 2 ? gold.doubleKill : k.combo >= 3 ? gold.tripleKill : 1;
        // A factor of zero or less counts as 1, so a missing bonus still pays the base gold;
        // Math.round gives the nearest whole amount.
        StrengthenStoreManager.getInstance().addGold(killer.clientId, Math.round(base * (factor > 0 ? factor : 1)));
        MessageBus.getInstance().send(kills);
        MessageBus.getInstance().send(new KillInfo(killer.clientId, dead.clientId));
    }

    /** The host: the match's time is out. */
    void endHost() {
        stopTimer();
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
        // Ties go to the guard: 5 kills each gives GUARD.
        int winner = sideKills(kills.guard) >= sideKills(kills.hunting) ? BaseWarTeamMgr.GUARD : BaseWarTeamMgr.HUNTING;
        winnerTeam = winner;
        MessageBus.getInstance().send(new GameResult(winner));
        report(winner);
        GameApi.getInstance().sendAction(GameContext.getRoomId(), GameApi.END, PlayerManager.getInstance().getPlayerId(),
                campOf(winner));
    }

    private void report(int winner) {
        GameResultForReport result = new GameResultForReport();
        result.start = startTime;
        result.end = System.currentTimeMillis();
        result.type = 16;
        result.data = new GameResultForReport.DataBean();
        result.data.winner = campOf(winner);
        result.data.players = new ArrayList<>();
        // Only players on a side are reported, each with his camp name.
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            int team = BaseWarTeamMgr.getInstance().getTeam(p.clientId);
            if (team == BaseWarTeamMgr.GUARD || team == BaseWarTeamMgr.HUNTING) {
                result.data.players.add(new GameResultForReport.DataBean.PlayersBean(p.id, campOf(team)));
            }
        }
        FloatConfig.reportGameResult(new Gson().toJson(result));
    }

    void onKills(PlayersKillInfo info) {
        // The whole table is replaced, so the getters read the latest count broadcast.
        kills = info;
        scores.onNext(info);
    }

    void onResult(GameResult result) {
        winnerTeam = result.winnerTeam;
        // The result closes the shop on every player that receives it.
        PlayerShopManager.getInstance().close();
    }

    public BaseWarData getSettings() {
        return settings;
    }

    /** The winning side (BaseWarTeamMgr.GUARD or HUNTING), -1 while the match goes. */
    public int getWinnerTeam() {
        return winnerTeam;
    }

    public int getGuardKills() {
        return sideKills(kills.guard);
    }

    public int getHuntingKills() {
        return sideKills(kills.hunting);
    }

    /** The player's kills and deaths, {0, 0} when he has no side. */
    public int[] getKills(String clientId) {
        PlayerKillInfo k = infoOf(clientId);
        // Index 0 holds the kills, index 1 the deaths.
        return k == null ? new int[]{0, 0} : new int[]{k.kill, k.dead};
    }

    /** Seconds left, each second. */
    public Observable<Long> observeCountDown() {
        return countDown;
    }

    /** The last kill, as "killer > dead". */
    public Observable<String> observeKillFeed() {
        return killFeed;
    }

    /** Each new count of the kills. */
    public Observable<Object> observeScores() {
        return scores;
    }

    public static String campOf(int team) {
        // Any value other than GUARD, including -1, maps to "hunting".
        return team == BaseWarTeamMgr.GUARD ? "guard" : "hunting";
    }

    private String nameOf(String clientId) {
        GamePlayerInfo p = PlayerManager.getInstance().getPlayer(clientId);
        return p == null ? clientId : p.nickName;
    }

    private PlayerKillInfo infoOf(String clientId) {
        PlayerKillInfo k = kills.guard == null ? null : kills.guard.get(clientId);
        // The guard side is searched first; the result is null when the player is on neither side.
        return k != null || kills.hunting == null ? k : kills.hunting.get(clientId);
    }

    private int totalKills() {
        return sideKills(kills.guard) + sideKills(kills.hunting);
    }

    private static int sideKills(HashMap<String, PlayerKillInfo> side) {
        int n = 0;
        if (side != null) {
            for (PlayerKillInfo k : side.values()) {
                n += k.kill;
            }
        }
        return n;
    }

    private BaseWarGoldSetting goldSetting() {
        // A default gold setting stands in when the settings or their gold part are missing;
        // callers treat fields that are not positive as base 100 and factor 1.
        return settings != null && settings.gs != null ? settings.gs : new BaseWarGoldSetting();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.unsubscribe();
            timer = null;
        }
    }

    private static PlayersKillInfo emptyKills() {
        PlayersKillInfo info = new PlayersKillInfo();
        info.guard = new HashMap<>();
        info.hunting = new HashMap<>();
        return info;
    }
}
