/*
 * Runs the host's endless levels as a chain of countdowns. start registers world callbacks for mob
 * and player kills and begins level 1. Each level spawns its monsters under unique names, maps
 * them to their scores and runs a countdown that reports progress and loses the game on time out.
 * Each kill removes its monster; when none remain, an interval countdown starts the next level, or
 * clearing the last level wins. Player deaths are kept in a set: all players dead loses, otherwise
 * a timer posts a respawn. over stops everything once and reports to EndlessManager.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.ELLevel;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELGameOverEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELLevelInfoEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELLevelOverEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELMonsterCountdownEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELMonsterKilledEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELPlayerRespawnEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.PlayerDeathEvent;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.ELMonsterGroup;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.ELMonsterGroupLevel;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The host's levels of an endless game, from the map's "map_info": each level sends its monster
 * groups into the world and gives the players its time to kill them all; a killed monster scores
 * for its killer (for everyone on a boss level), a level cleared leads, after its interval, to the
 * next one, the last one cleared wins the game. Time out, or every player dead at once, loses it.
 * A dead player comes back after the settings' death time.
 */
public class ELLevelMgr {

    private static final ELLevelMgr INSTANCE = new ELLevelMgr();

    /**
     * Level numbers start at 1 and index this list at number - 1; the list is empty until init.
     */
    private List<ELLevel> levels = new ArrayList<>();
    private List<ELMonsterGroupLevel> groupLevels = new ArrayList<>();
    private int level;
    /**
     * Names of the current level's live monsters, mapped to their scores; when it becomes empty
     * the level is cleared.
     */
    private final Map<String, Integer> monsters = new HashMap<>();
    private final Set<String> dead = new HashSet<>();
    private Subscription timer;
    private long startTime;
    /**
     * Counts every spawn across levels and games and is never reset, so mob names stay unique:
     * three spawns of monster 7 on the first level are monster7#1 to monster7#3.
     */
    private int spawned;
    /**
     * Lets start, stop and over each take effect once per game; respawn timers check it too.
     */
    private boolean running;

    public static ELLevelMgr getInstance() {
        return INSTANCE;
    }

    public void init(ELMapDataMgr.ELMapInfoEx info) {
        // init must come before start: with an empty list, startLevel(1) throws.
        levels = info.mLevels == null ? new ArrayList<>() : info.mLevels;
        groupLevels = info.mMonsterGroupLevelList == null ? new ArrayList<>() : info.mMonsterGroupLevelList;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // The used time that over reports is measured from here.
        startTime = System.currentTimeMillis();
        dead.clear();
        // Each callback gets two arguments: killer name and mob name for a mob kill, and for a
        // player kill the victim's name second.
        CoreDispatcher.getInstance().register(new WorldEvent("onMobKilled", 2, a -> onMonsterKilled(a[0], a[1])))
                .register(new WorldEvent("onPlayerKilled", 2, a -> onPlayerKilled(a[1])));
        startLevel(1);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        cancelTimer();
        monsters.clear();
        CoreDispatcher.getInstance().unregister("onMobKilled").unregister("onPlayerKilled");
    }

    private void startLevel(int number) {
        level = number;
        ELLevel l = levels.get(number - 1);
        // Monsters left over from an earlier level drop out of the map, so killing them later
        // scores nothing.
        monsters.clear();
        if (l.mMonsterGroup != null) {
            for (ELMonsterGroup group : l.mMonsterGroup) {
                int id = monsterId(group);
                for (int i = 0; i < group.mCount; i++) {
                    // The name is also the key that onMonsterKilled looks up, so kills of any
                    // other mob are ignored.
                    String mob = "monster" + id + "#" + (++spawned);
                    monsters.put(mob, group.mScore);
                    PlayerJni.spawnMob(mob);
                }
            }
        }
        // Each tick posts time left, monsters left, living players, the boss flag and the level;
        // when time runs out the game is lost.
        countdown(l.mTime, left -> EventBus.getInstance().post(new ELLevelInfoEvent(left, monsters.size(),
                PlayerManager.getInstance().getPlayers().size() - dead.size(), l.isBossLevel(), level)), () -> over(false));
    }

    /** The monster of the group's level, as the map's monster group levels list them. */
    private int monsterId(ELMonsterGroup group) {
        // Uses the first monster listed for the group's level; when no level matches, the level
        // number itself serves as the id.
        for (ELMonsterGroupLevel gl : groupLevels) {
            if (gl.mLevel == group.mLevel && gl.mMonsters != null && !gl.mMonsters.isEmpty()) {
                return gl.mMonsters.get(0).mId;
            }
        }
        return group.mLevel;
    }

    void onMonsterKilled(String killerName, String mob) {
        // The removal is also the check: an unknown or already counted mob gives null and is
        // ignored.
        Integer score = monsters.remove(mob);
        if (score == null) {
            return;
        }
        ELLevel l = levels.get(level - 1);
        String killer = PlayerManager.getInstance().findPlayer(killerName).clientId;
        EventBusHelper.post(new ELMonsterKilledEvent(score, killer, mob, l.isBossLevel()));
        if (!monsters.isEmpty()) {
            return;
        }
        // The level's countdown is cancelled first, so its time out cannot end the game once the
        // level is cleared.
        cancelTimer();
        EventBus.getInstance().post(new ELLevelOverEvent());
        if (level >= levels.size()) {
            over(true);
            return;
        }
        // next is captured by the lambdas below: after level 2 of 5, the countdown posts 3 as the
        // coming level, not the last, and then starts level 3.
        int next = level + 1;
        ELLevel nextLevel = levels.get(next - 1);
        countdown(l.mInterval, left -> EventBus.getInstance().post(new ELMonsterCountdownEvent(left, next,
                nextLevel.isBossLevel(), next == levels.size())), () -> startLevel(next));
    }

    void onPlayerKilled(String victimName) {
        String victim = PlayerManager.getInstance().findPlayer(victimName).clientId;
        // An empty id, or a player already in the dead set, is ignored, so repeated death
        // callbacks count once.
        if (victim.isEmpty() || !dead.add(victim)) {
            return;
        }
        EventBusHelper.post(new PlayerDeathEvent(victim));
        // All players dead at the same moment loses: with 3 players, the third death ends the
        // game.
        if (dead.size() >= PlayerManager.getInstance().getPlayers().size()) {
            over(false);
            return;
        }
        // The respawn comes after the settings' death time and is delivered on the main thread.
        // Its subscription is not stored, so stop cannot cancel it, and the callback checks
        // running instead.
        Observable.timer(ELHeroTypeMgr.getInstance().getDeathTime(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    // The removal also skips the respawn if a restart cleared the set in the
                    // meantime.
                    if (running && dead.remove(victim)) {
                        ELPlayerRespawnEvent respawn = new ELPlayerRespawnEvent();
                        respawn.clientIds.add(victim);
                        EventBus.getInstance().post(respawn);
                    }
                });
    }

    private void over(boolean success) {
        if (!running) {
            return;
        }
        // Elapsed milliseconds since start, plus the level reached; losing on level 4 reports 4.
        long used = System.currentTimeMillis() - startTime;
        int reached = level;
        // stop clears running first, so a later over from a stray callback returns at the top.
        stop();
        EventBus.getInstance().post(new ELGameOverEvent(success, reached, used));
        EndlessManager.getInstance().onGameOver(success, used);
    }

    private void countdown(int seconds, rx.functions.Action1<Long> tick, Runnable done) {
        cancelTimer();
        // Only one timer exists at a time; a new countdown cancels the one before it.
        timer = SubscriptionUtil.countdown(seconds, tick, done);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.unsubscribe();
            timer = null;
        }
    }
}
