/*
 * Drives the watch-fort game through numbered stages. Stage changes are posted as
 * WatchFortGameState events, and only on the host; onEventMainThread stores each new stage, runs
 * that stage's work and notifies the listener. That work includes resetting teams, starting hero
 * selection and stopping the game. init must run first: it stores the listener, resets the bus and
 * related managers, and registers this object for events. A hit on a core block can end the match,
 * and on the host it also uploads the match result.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import rx.functions.Action0;
import com.util.log.Logger2;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.McBeanManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcmob.MobManager;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.base.GameResultRecorder;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingStatsMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.PlayerTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.TeamMgr;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.session.GameSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 游戏状态管理
 *
 *
 */

public class WatchFortGameStateMgr {
    /**
     * Stage last applied by onEventMainThread; it stays -1 until the first event arrives, and
     * while it is -1 refreshStage does nothing.
     */
    private int stage = -1;
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public static WatchFortGameStateMgr getInstance() {
        return instance;
    }

    /**
     * Eager singleton; the private constructor prevents any other instance.
     */
    private static WatchFortGameStateMgr instance = new WatchFortGameStateMgr();

    private WatchFortGameStateMgr() {
    }

    /**
     * Set by init; onEventMainThread calls it without a null check, so events handled before init
     * would throw.
     */
    private WatchFortStateListener listener;

    /**
     * One callback per stage: onReset for 0, onStart for 1, onTeamSelect after stage 2's team
     * lookup, onHeroSelect for 3, onStageChanged for 4, onGameOver for 5 and onEnd for 6.
     */
    public interface WatchFortStateListener {

        void onReset();

        void onStageChanged(int data);

        void onStart();

        void onEnd(int data);

        void onTeamSelect();

        void onHeroSelect();

        void onGameOver();
    }

    /**
     * The bus is reset before registering so stale subscribers are dropped first; on the host
     * setStage(-1) posts stage -1, which matches no case in the handler and only sets the stored
     * stage back to -1.
     */
    public void init(WatchFortStateListener listener) {
        Logger2.log("====> [watchFort] game state manager init.");

        this.listener = listener;
        //注册事件
        EventBus.getInstance().reset();
        EventBus.getInstance().register(this, WatchFortGameState.class);
        setStage(-1);

        WatchFortSessionMgr.getInstance().reset();
        MobManager.getInstance().init(9);
        McBeanManager.getInstance().reset();
        EventBusHelper.register(this);
    }

    public int getStage() {
        return stage;
    }

    /**
     * Requests stage 0, whose handler resets the teams and, on the host, the result recorder.
     */
    public void resetStage() {
        setStage(0);
    }

    /**
     * Team info arrives asynchronously; callback runs only when the teams are unbalanced, and
     * errors are only printed.
     */
    public void checkTeamBalance(final Action0 callback) {
        TeamMgr.getInstance().getTeamInfo().subscribe(info -> onTeamBalanceChecked(callback, info),
                Throwable::printStackTrace);
    }

    /**
     * Balanced teams are saved and stage 1 is requested; a non-host saves teams too, but its
     * setStage posts nothing.
     */
    void onTeamBalanceChecked(Action0 callback, PlayerTeamInfo info) {
        if (info.isTeamBalanced()) {
            //保存数据并进入下步
            TeamMgr.getInstance().saveTeams();
            //等待房主开始游戏
            setStage(1);
        } else {
            callback.call();
        }
    }

    public void enterStageTwo() {
        setStage(2);
    }

    public void enterStageThree() {
        setStage(3);
    }

    public void enterStageFive() {
        setStage(5);
    }

    /** The host, with the teams set, opens the hero pick. */
    public void confirmRole() {
        // Reads the stored stage, so the call does nothing in any stage other than 2.
        if (stage == 2) {
            enterStageThree();
        }
    }

    /** The hero pick's time is out: the host gives the players without one a hero, and the game starts. */
    public void onHeroSelectTimeout() {
        // A timeout that arrives after the handler has left stage 3 does nothing; vocations load
        // asynchronously, and stage 5 is requested only after assignRemaining.
        if (GameContext.isHost() && stage == 3) {
            WatchFortVocationMgr.getInstance().getVocations().subscribe(vocations -> {
                HeroSelectMgr.getInstance().assignRemaining(vocations);
                enterStageFive();
            }, Throwable::printStackTrace);
        }
    }

    private boolean privilege;

    /** Whether the user may play every hero of the game (bought it, or a VIP). */
    public void setPrivilege(boolean privilege) {
        this.privilege = privilege;
    }

    /**
     * Every hit is passed on as a finished one (start false). On the host, while the stored stage
     * is not 6, any block id posts stage 6 with that id as data, and the handler forwards the id
     * to onEnd.
     */
    public void onAttackBlock(String clientId, int blockId) {
        handleAttackBlock(new AttackBlockInfo(false, clientId, blockId));
        if (GameContext.isHost() && stage != 6) {
            Logger2.log("====> [watchFort] game state(%d) manager init.", 6);
            EventBus.getInstance().post(new WatchFortGameState(6, blockId));
        }
    }

    /**
     * Only the host records a result, and only for a finished hit on block 133 or 152; any other
     * hit changes nothing here.
     */
    private void handleAttackBlock(AttackBlockInfo info) {
        if (GameContext.isHost()) {
            //133、152 为两种核心方块
            if (info.blockId == 133 || info.blockId == 152) {
                if (!info.start) {
                    GamingMgr.getInstance().getHeroTeamInfo().subscribe(
                            teamInfo -> recordBlockBroken(info, teamInfo), Throwable::printStackTrace);
                }
            }
        }
    }

    //记录打破核心方块后的对局结果
    static void recordBlockBroken(AttackBlockInfo info, HeroSelectTeamInfo teamInfo) {
        // Fills the shared recorder field by field, uploads it and clears it straight away; the
        // start time it uploads was set when stage 1 was handled.
        GameResultRecorder.getInstance().setBreaker(PlayerManager.getInstance().getPlayer(info.clientId));
        GameResultRecorder.getInstance().setGameInfo(GameContext.gameInfo);
        // Block 152 gives result 1, block 133 gives 2 and any other id gives 0; for 133, type is 2
        // and the 152 test fails, so 2 is kept.
        int type = info.blockId == 133 ? 2 : 0;
        int resultType = info.blockId == 152 ? 1 : type;
        GameResultRecorder.getInstance().setResultType(resultType);
        GameResultRecorder.getInstance().setStats(GamingStatsMgr.getInstance().getStats());
        GameResultRecorder.getInstance().setEndTime(System.currentTimeMillis());
        GameResultRecorder.getInstance().upload();
        GameResultRecorder.getInstance().clear();
    }

    /**
     * Re-posts the stored stage once one exists; this object's handler returns early on an equal
     * stage, so no stage work runs again here.
     */
    public void refreshStage() {
        if (stage != -1) {
            setStage(stage);
        }
    }

    /**
     * The parameter shadows the field, so nothing is stored here; the field changes only when the
     * handler receives the event, and a non-host call does nothing.
     */
    private void setStage(int stage) {
        if (GameContext.isHost()) {
            Logger2.log("====> [watchFort] game state(%d) manager init.", stage);
            EventBus.getInstance().post(new WatchFortGameState(stage));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(WatchFortGameState e) {
        // Drops a repeated stage, so posting the same stage twice never runs its work twice.
        if (stage == e.stage) {
            return;
        }
        Logger2.log("====> [watchFort] 当前游戏的状态是：%d", e.stage);
        this.stage = e.stage;
        // A stage without a case, such as -1, is only stored.
        switch (stage) {
            case 0:
                //初始空状态
                TeamMgr.getInstance().reset();
                // On the host the result recorder is reset as well, so the start time set at stage
                // 1 belongs to the new round.
                listener.onReset();
                if (GameContext.isHost()) {
                    GameResultRecorder.getInstance().reset();
                }
                break;
            case 1:
                //准备就绪
                listener.onStart();
                if (GameContext.isHost()) {
                    GameResultRecorder.getInstance().setStartTime(System.currentTimeMillis());
                }
                break;
            case 2:
                // Team info is fetched asynchronously, so startHeroSelect and onTeamSelect run
                // after this handler returns.
                TeamMgr.getInstance().getTeamInfo().subscribe(this::startHeroSelect, Throwable::printStackTrace);
                break;
            case 3:
                //开始选英雄
                HeroSelectMgr.getInstance().startSelect();
                listener.onHeroSelect();
                break;
            case 4:
                //游戏中通用状态事件
                listener.onStageChanged(e.data);
                break;
            case 5:
                //全部游戏结束
                GameSession.setPlaying(true);
                WatchFortSceneMgr.getInstance().reset();
                // Each hero team is handed to GamingMgr before HeroSelectMgr.finish is called and
                // the listener is told.
                HeroSelectMgr.getInstance().getHeroTeamInfo().forEach(WatchFortGameStateMgr::applyHeroTeams);
                HeroSelectMgr.getInstance().finish();
                listener.onGameOver();
                break;
            case 6:
                //方块被打破
                GamingMgr.getInstance().stop();
                GameSession.setPlaying(false);
                listener.onEnd(e.data);
                break;
        }
    }

    void startHeroSelect(PlayerTeamInfo info) {
        // Hero selection gets the team info before team selection is ended, and only then is the
        // listener notified.
        HeroSelectMgr.getInstance().setTeamInfo(info);
        TeamMgr.getInstance().endTeamSelect();
        listener.onTeamSelect();
    }

    static void applyHeroTeams(HeroSelectTeamInfo info) {
        GamingMgr.getInstance().start(info);
    }

    @Keep
    @KeepClassMembers
    private static class WatchFortGameState {

        /**
         * Stays 0 unless the two-argument constructor sets it; only the handling of stages 4 and 6
         * reads it.
         */
        public int data;
        int stage;

        WatchFortGameState(int stage) {
            this.stage = stage;
        }

        WatchFortGameState(int stage, int data) {
            this.stage = stage;
            this.data = data;
        }
    }
}
