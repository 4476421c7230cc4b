/*
 * Runs a three kingdoms round. Every client receives the shared settings, soldier levels, kill
 * table and countdown over the MessageBus and turns them into sticky SanGuoGameState2 posts. The
 * local player's select and upgrade requests go to the host, and each success wears that soldier's
 * kit. The host owns the round state: startGame builds it for the joined players, a world hook
 * feeds kills into onKilled, and a one second timer counts down. end runs on the target score or
 * when time is out.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.McDataConverter;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.WorldEvent;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoCountryNames;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEquipment;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.SanGuoSkill;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.TKCorps;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.TKSoldier;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.ThreeKingdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

/**
 * A round of three kingdoms. The host reads the map's soldiers and skills (its "sanguo" file,
 * ThreeKingdom) and shares them; each player of the round gets every corps at level 1, picks his
 * soldier and upgrades it (PlayerSoldierLevelMsg to the host, who answers with everyone's soldiers
 * and the player's success); the player wears his soldier's kit in his kingdom's skin and casts
 * its skills. The host counts the kills in the world (KillMsg, KillInfo; the fallen picks his
 * soldier again, SoldierPickMsg) and the time (GameCountDownMsg); the round ends when a kingdom
 * has the room's kills to win or the time is out, the most kills winning: the result goes to the
 * room (SanGuoGameResult) and to the leaderboard.
 */
public class GamingManager {

    private static final GamingManager INSTANCE = new GamingManager();

    /**
     * Keeps the last shared levels, so getMySoldier can read them and a new subscriber gets the
     * current value at once.
     */
    private final BehaviorSubject<PlayersSoldierLevelMsg> soldiers = BehaviorSubject.create();
    /**
     * Set on the host by startGame and on every client from the ThreeKingdom message.
     */
    private ThreeKingdom kingdom;
    /**
     * The time each skill was last cast by the local player, in milliseconds, for the cooldown
     * check.
     */
    private final Map<String, Long> casts = new HashMap<>();

    // The host's round.
    private PlayersSoldierLevelMsg levels;
    /**
     * Every client holds the last received table. The host also changes its own copy in onKilled
     * before sending it.
     */
    private KillMsg kills;
    /**
     * The kingdom of each player in the round, so a world kill can be mapped to a kingdom.
     */
    private final Map<String, Integer> teams = new HashMap<>();
    /**
     * Per player, how many times each soldier was picked in this round.
     */
    private final Map<String, Map<String, Integer>> arms = new HashMap<>();
    private Subscription timer;
    private long startTime;
    /**
     * Seconds left, as last received.
     */
    private long left;

    public static GamingManager getInstance() {
        return INSTANCE;
    }

    /** The local player's soldiers once the host shared them at the round's start. */
    public static Observable<PlayerSoldier> loadPlayerSoldier() {
        // Because the subject replays its current value, this emits the last shared levels at once
        // if there are any. It maps them to this client's entry, which is null when the client is
        // not in the round.
        return INSTANCE.soldiers.take(1).map(m -> m.data.get(GameContext.clientId));
    }

    /** The local player's soldiers as the host shared them last, or null before a round. */
    public PlayerSoldier getMySoldier() {
        return soldiers.hasValue() ? soldiers.getValue().data.get(GameContext.clientId) : null;
    }

    public ThreeKingdom getKingdom() {
        return kingdom;
    }

    public void start() {
        MessageBus bus = MessageBus.getInstance();
        bus.subscribe(ThreeKingdom.class, k -> {
            kingdom = k;
            EventBusHelper.postSticky(k);
        });
        bus.subscribe(PlayersSoldierLevelMsg.class, soldiers::onNext);
        bus.subscribe(PlayerSoldierSelectSuccessMsg.class, m -> {
            // Success messages for other players are ignored. The kit is worn before the UI event
            // is posted.
            if (m.clientId.equals(GameContext.clientId)) {
                wear(m.soldierName, m.level);
                EventBusHelper.post(m);
            }
        });
        bus.subscribe(PlayerSoldierUpgradeSuccessMsg.class, m -> {
            if (m.clientId.equals(GameContext.clientId)) {
                wear(m.soldierName, m.level);
                EventBusHelper.post(m);
            }
        });
        bus.subscribe(KillMsg.class, this::onKills);
        bus.subscribe(GameCountDownMsg.class, m -> {
            // The countdown and the kill text only change what publish shows. Nothing is shown
            // before the first kill table.
            left = m.countDown;
            publish();
        });
        bus.subscribe(KillInfo.class, k -> {
            // The text is the killer, an arrow, then the victim. A combo above 1 is appended, so
            // combo 3 gives "killer → victim x3".
            lastKill = k.killer + " → " + k.dead + (k.combo > 1 ? " x" + k.combo : "");
            publish();
        });
        bus.subscribe(SoldierPickMsg.class, EventBusHelper::post);
        bus.subscribe(SanGuoGameResult.class, EventBusHelper::postSticky);
        if (GameContext.isHost()) {
            // Only the host answers level requests and registers SkillGameManager.
            bus.subscribe(PlayerSoldierLevelMsg.class, this::onSoldierLevel);
            SkillGameManager.getInstance().register();
        }
    }

    public void stop() {
        SubscriptionUtil.cancelSubscription(timer);
        // Removes the kill hook in case the room is left during a round.
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
        for (Class<?> c : new Class<?>[]{ThreeKingdom.class, PlayersSoldierLevelMsg.class, PlayerSoldierSelectSuccessMsg.class,
                PlayerSoldierUpgradeSuccessMsg.class, KillMsg.class, GameCountDownMsg.class, KillInfo.class,
                SoldierPickMsg.class, SanGuoGameResult.class, PlayerSoldierLevelMsg.class}) {
            MessageBus.getInstance().unsubscribe(c);
        }
        SkillGameManager.getInstance().unregister();
        SkillGameManager.getInstance().stop();
    }

    // ---- the local player ----

    /** Takes the corps' soldier at the level the player has it. */
    public void selectSoldier(String corps) {
        MessageBus.getInstance().post(new PlayerSoldierLevelMsg(GameContext.clientId, corps));
    }

    public void upgradeSoldier(String corps) {
        // The same request as selectSoldier with the upgrade flag set. The host raises the level
        // only below the corps' maximum.
        MessageBus.getInstance().post(new PlayerSoldierLevelMsg(GameContext.clientId, corps, true));
    }

    /** Casts the skill of the local player's soldier; false while it cools down. */
    public boolean castSkill(String name) {
        SanGuoSkill skill = kingdom == null || kingdom.mSkills == null ? null : kingdom.mSkills.get(name);
        Long last = casts.get(name);
        long now = System.currentTimeMillis();
        // The cooldown is skill_cd seconds. With skill_cd 10 and a last cast 4 s ago, 4000 < 10000
        // and the cast is refused. The first cast of a skill has no entry and passes. An unknown
        // skill, or no settings yet, is refused too.
        if (skill == null || last != null && now - last < skill.skill_cd * 1000L) {
            return false;
        }
        // Recorded before the effects are applied.
        casts.put(name, now);
        // These two skill names also select SkillGameManager skill 1 or 3 respectively. Every
        // skill then adds its buffs.
        if ("召唤独狼".equals(name)) {
            SkillGameManager.getInstance().selectSkill(1);
        } else if ("召唤狼群".equals(name)) {
            SkillGameManager.getInstance().selectSkill(3);
        }
        BuffManager.getInstance().addBuffs(McDataConverter.toBuffMsgs(skill.buffers));
        return true;
    }

    private TKSoldier soldier(String corps, int level) {
        // Blocks until the settings yield the corps' soldier at that level, or null when there is
        // none.
        return kingdom == null ? null : kingdom.getSoldier(corps, level).firstOrDefault(null).toBlocking().first();
    }

    /** Dresses and arms the local player as the soldier, in his kingdom's skin. */
    void wear(String corps, int level) {
        TKSoldier s = soldier(corps, level);
        if (s == null) {
            return;
        }
        // The previous soldier's armor, items and buffs are cleared before the new kit, so nothing
        // carries over between soldiers.
        ArmorManager.reset();
        ItemManager.reset();
        BuffManager.getInstance().clearBuffs();
        // Weapons are added before props.
        List<ItemMsg> items = McDataConverter.toItemMsgs(s.mWeapons, null);
        items.addAll(McDataConverter.toItemMsgs(s.mProps, null));
        for (ItemMsg item : items) {
            ItemManager.add(item);
        }
        if (s.mEquipments != null) {
            for (McEquipment e : s.mEquipments) {
                ArmorManager.add(new ArmorMsg(e.mSlot, e.mId, e.mSubId, e.mName, e.mColor, McDataConverter.toEnchants(e.mEnchants)));
            }
        }
        BuffManager.getInstance().addBuffs(McDataConverter.toBuffMsgs(s.mBuffers));
        // The kingdom comes from the kill table. A player found in none of its maps gets 0, which
        // falls through to the Wu skin.
        int team = teamOf(GameContext.clientId);
        String skin = team == SanGuoCountryNames.WEI ? s.mSkinWei : team == SanGuoCountryNames.SHU ? s.mSkinShu : s.mSkinWu;
        if (skin != null) {
            PlayerJni.setSkin("id", skin);
        }
    }

    // ---- what every overlay shows ----

    private String lastKill = "";

    void onKills(KillMsg msg) {
        kills = msg;
        publish();
    }

    private int teamOf(String clientId) {
        // Before any kill table arrives every player has kingdom 0.
        if (kills == null) {
            return 0;
        }
        return kills.wei.containsKey(clientId) ? SanGuoCountryNames.WEI : kills.shu.containsKey(clientId)
                ? SanGuoCountryNames.SHU : kills.wu.containsKey(clientId) ? SanGuoCountryNames.WU : 0;
    }

    private void publish() {
        // Nothing is shown until a kill table exists, so countdown and kill messages received
        // earlier only update the fields.
        if (kills == null) {
            return;
        }
        SanGuoGameState2 state = new SanGuoGameState2();
        state.weiResults = results(kills.wei, SanGuoCountryNames.WEI);
        state.shuResults = results(kills.shu, SanGuoCountryNames.SHU);
        state.wuResults = results(kills.wu, SanGuoCountryNames.WU);
        state.countDown = left;
        state.lastKill = lastKill;
        EventBusHelper.postSticky(state);
    }

    private List<SanGuoGameState2.PlayerResult> results(Map<String, KillMsg.KillInfo> team, int teamNo) {
        List<SanGuoGameState2.PlayerResult> list = new ArrayList<>();
        for (Map.Entry<String, KillMsg.KillInfo> e : team.entrySet()) {
            SanGuoGameState2.PlayerResult r = new SanGuoGameState2.PlayerResult();
            // The player object is looked up at publish time by client id.
            r.player = PlayerManager.getInstance().getPlayer(e.getKey());
            r.avatarUrl = e.getValue().avatarUrl;
            r.team = teamNo;
            r.killCount = e.getValue().kill;
            r.deadCount = e.getValue().dead;
            // arms is filled only on the host, so only the host's results carry the pick counts.
            if (arms.containsKey(e.getKey())) {
                r.arms = arms.get(e.getKey());
            }
            list.add(r);
        }
        // Highest kills first within each kingdom.
        list.sort((a, b) -> b.killCount - a.killCount);
        return list;
    }

    // ---- the host's round ----

    /** The host starts a round for the seated players who joined it. */
    public void startGame(Map<String, Integer> seated, Set<String> joined) {
        try {
            // If loading fails, or yields null, the settings already held are kept and nothing is
            // sent.
            ThreeKingdom settings = ConfigLoader.load("sanguo", ThreeKingdom.class);
            if (settings != null) {
                kingdom = settings;
                MessageBus.getInstance().send(settings);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clears the previous round's host state, then builds fresh level and kill tables.
        teams.clear();
        arms.clear();
        levels = new PlayersSoldierLevelMsg();
        levels.data = new HashMap<>();
        KillMsg k = new KillMsg();
        k.wei = new HashMap<>();
        k.shu = new HashMap<>();
        k.wu = new HashMap<>();
        for (Map.Entry<String, Integer> p : seated.entrySet()) {
            // Seated players who did not confirm are left out of the round.
            if (!joined.contains(p.getKey())) {
                continue;
            }
            teams.put(p.getKey(), p.getValue());
            arms.put(p.getKey(), new HashMap<>());
            Map<String, PlayerSoldier.SoldierLevelInfo> corpsLevels = new HashMap<>();
            if (kingdom != null && kingdom.mCorpses != null) {
                for (TKCorps c : kingdom.mCorpses) {
                    // Every corps starts at level 1. The maximum is the corps' soldier count, or 1
                    // when that list is null; a corps with 3 soldiers starts as (1, 3).
                    corpsLevels.put(c.mName, new PlayerSoldier.SoldierLevelInfo(1, c.mSoldiers == null ? 1 : c.mSoldiers.size()));
                }
            }
            levels.data.put(p.getKey(), new PlayerSoldier(corpsLevels));
            // byTeam puts any kingdom other than 1 or 2 into the Wu map.
            byTeam(k, p.getValue()).put(p.getKey(), new KillMsg.KillInfo(PlayerManager.getInstance().getPlayer(p.getKey()).avatarUrl));
        }
        kills = k;
        // The tables are sent before the kill hook and timer start, so clients have them before
        // the first kill or tick.
        MessageBus.getInstance().send(levels);
        MessageBus.getInstance().send(k);
        startTime = System.currentTimeMillis();
        // Each world kill arrives with two arguments, killer name then victim name, and is handled
        // by onKilled.
        CoreDispatcher.getInstance().register(new WorldEvent("onPlayerKilled", 2, a -> onKilled(a[0], a[1])));
        long seconds = GameContext.gameTimeMinutes * 60L;
        SubscriptionUtil.cancelSubscription(timer);
        timer = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            // interval first emits 0 after one second, so the first message says seconds - 1 left.
            // For a 5 minute game: 300 s, tick 0 sends 299, and tick 299 sends 0 and ends the
            // round.
            long rest = seconds - t - 1;
            MessageBus.getInstance().send(new GameCountDownMsg(rest));
            if (rest <= 0) {
                end();
            }
        });
    }

    private static Map<String, KillMsg.KillInfo> byTeam(KillMsg k, int team) {
        return team == SanGuoCountryNames.WEI ? k.wei : team == SanGuoCountryNames.SHU ? k.shu : k.wu;
    }

    void onSoldierLevel(PlayerSoldierLevelMsg msg) {
        // A request from a player outside the round, or for a corps it does not have, gets no
        // answer.
        PlayerSoldier soldier = levels == null ? null : levels.data.get(msg.clientId);
        PlayerSoldier.SoldierLevelInfo info = soldier == null ? null : soldier.soliderLevels.get(msg.solider);
        if (info == null) {
            return;
        }
        if (msg.upgrade) {
            // At the maximum level the request is dropped without a reply; for example, 3 of 3
            // stays at 3.
            if (info.currentLevel >= info.maxLevel) {
                return;
            }
            info.currentLevel++;
            // The updated levels are sent before the success message for this player.
            MessageBus.getInstance().send(levels);
            MessageBus.getInstance().send(new PlayerSoldierUpgradeSuccessMsg(msg.clientId, msg.solider, info.currentLevel));
        } else {
            soldier.mySolider = msg.solider;
            // Each select counts as a pick, even when the same soldier is selected again.
            arms.get(msg.clientId).merge(msg.solider, 1, Integer::sum);
            MessageBus.getInstance().send(levels);
            MessageBus.getInstance().send(new PlayerSoldierSelectSuccessMsg(msg.clientId, msg.solider, info.currentLevel));
        }
    }

    void onKilled(String killerName, String victimName) {
        // World events give player names, which are resolved to room players to find their
        // kingdoms.
        GamePlayerInfo killer = PlayerManager.getInstance().findPlayer(killerName);
        GamePlayerInfo victim = PlayerManager.getInstance().findPlayer(victimName);
        Integer killerTeam = teams.get(killer.clientId);
        Integer victimTeam = teams.get(victim.clientId);
        // Kills are ignored when no round timer is running, or when the victim is not a player of
        // the round.
        if (timer == null || timer.isUnsubscribed() || victimTeam == null) {
            return;
        }
        KillMsg.KillInfo dead = byTeam(kills, victimTeam).get(victim.clientId);
        // Every death of a round player counts, and it resets that player's kill streak.
        dead.dead++;
        dead.comboCount = 0;
        int combo = 0;
        // A kill counts only for a round player of another kingdom. Kills by a teammate, by
        // someone outside the round, or self-inflicted add no kill. Three kills without dying give
        // combo 3.
        if (killerTeam != null && !killerTeam.equals(victimTeam)) {
            KillMsg.KillInfo info = byTeam(kills, killerTeam).get(killer.clientId);
            info.kill++;
            combo = ++info.comboCount;
        }
        // The table is sent before the kill text and the re-pick prompt.
        MessageBus.getInstance().send(kills);
        MessageBus.getInstance().send(new KillInfo(killerName, victimName, combo));
        MessageBus.getInstance().send(new SoldierPickMsg(victim, killerName, victimTeam));
        // The killer's kingdom total is the sum of its players' kills. With a target of 20,
        // players on 12 and 8 reach it and the round ends.
        if (killerTeam != null && kills(byTeam(kills, killerTeam)) >= GameContext.targetScore) {
            end();
        }
    }

    private static int kills(Map<String, KillMsg.KillInfo> team) {
        int n = 0;
        for (KillMsg.KillInfo i : team.values()) {
            n += i.kill;
        }
        return n;
    }

    /** The host ends the round: the kingdom with the most kills wins. */
    void end() {
        // The timer and the hook are stopped first, so no tick or kill changes the table after the
        // results are built.
        SubscriptionUtil.cancelSubscription(timer);
        CoreDispatcher.getInstance().unregister("onPlayerKilled");
        SanGuoGameResult result = new SanGuoGameResult();
        result.weiScores = results(kills.wei, SanGuoCountryNames.WEI);
        result.shuScores = results(kills.shu, SanGuoCountryNames.SHU);
        result.wuScores = results(kills.wu, SanGuoCountryNames.WU);
        // A kingdom wins only with strictly more kills than the best so far, checked in the order
        // Wei, Shu, Wu. Ties go to the earlier kingdom, so 0, 0, 0 makes Wei the winner.
        result.winnerTeam = SanGuoCountryNames.WEI;
        int best = SanGuoGameState2.kills(result.weiScores);
        if (SanGuoGameState2.kills(result.shuScores) > best) {
            result.winnerTeam = SanGuoCountryNames.SHU;
            best = SanGuoGameState2.kills(result.shuScores);
        }
        if (SanGuoGameState2.kills(result.wuScores) > best) {
            result.winnerTeam = SanGuoCountryNames.WU;
        }
        MessageBus.getInstance().send(result);
        // All players' results are reported in kingdom order before the room moves to "end".
        List<SanGuoGameState2.PlayerResult> all = new ArrayList<>(result.weiScores);
        all.addAll(result.shuScores);
        all.addAll(result.wuScores);
        SanGuoManager.reportResult(startTime, result.winnerTeam, all);
        SanGuoManager.getInstance().sendState("end");
    }
}
