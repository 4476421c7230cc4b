/*
 * Keeps the local player's endless-mode hero, level, score, items and skin in step with a shared
 * map of data per client. On the host, ActiveHeroHandler owns that map: it rebuilds it from the
 * player list, applies hero choices, upgrade requests, kills and deaths, and posts the whole map
 * on EventBus after each change. Every client reads its own entry from those posts, works out the
 * selected hero again, posts sticky level, score and upgradable events, and swaps items when the
 * host reports a successful upgrade. Hero choices and upgrade requests travel to the host over
 * MessageBus. start must run first, because it creates the handler that onPlayerListChanged and
 * stop use.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.InventoryHelper;
import com.duowan.mcbox.mconlinefloat.manager.ItemListBuilder;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.SkinMgr;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.PlayerItemMgr;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.ELUpgradeHeroInfo;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.EndlessPlayerData;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELCardUseResultEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELMonsterKilledEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELPlayerDataChangeEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELUpgradeEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELUpgradeResultEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.PlayerDeathEvent;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.Hero;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.HeroType;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class ELHeroMgr {
    /**
     * One shared instance, so the selected hero, handler and subscription persist between calls.
     */
    private static final ELHeroMgr INSTANCE = new ELHeroMgr();
    /**
     * Null until a hero is picked locally or found by name; onPlayerDataChanged overwrites it on
     * every self-data update, including with null.
     */
    private HeroType selectedHero = null;
    /**
     * Created in start: ActiveHeroHandler on the host, BaseHeroHandler elsewhere. It is null
     * before start.
     */
    private HeroHandler handler;

    /**
     * The onPlayerDataChanged subscription made in start.
     */
    private Subscription subscription;

    public static ELHeroMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels the data subscription first, so onPlayerDataChanged stops running until start
     * subscribes again. A null hero does nothing further. Otherwise it tells the host the hero
     * name, nickname and avatar, and applies level 1 locally without waiting for the host's reply.
     */
    public void selectHero(HeroType hero) {
        SubscriptionUtil.cancelSubscription(subscription);
        if (hero != null) {
            this.selectedHero = hero;
            MessageBus.getInstance().send(new PlayerHeroMsg(GameContext.selfClientId, selectedHero.mName, GameContext.selfUser.getNickName(), GameContext.selfUser.getAvatarUrl()));
            applyHero(selectedHero, 1);
        }
    }

    public void loadHeroIfAbsent() {
        if (selectedHero == null) {
            // Runs only while no hero is selected; chooseDefaultHero is called on each of this
            // client's data emissions.
            getPlayerDataObservable().subscribe(this::chooseDefaultHero);
        }
    }

    //还没有选择英雄时默认选择狂战士
    void chooseDefaultHero(EndlessPlayerData data) {
        // A hero name is already recorded for this client, so the default must not replace it.
        if (!StringUtils.isEmpty(data.heroName)) {
            return;
        }
        // selectHero runs for every type with the fixed name, so if names repeat, the last match
        // wins.
        List<HeroType> allHeros = ELHeroTypeMgr.getInstance()
                .getHeroTypes();
        if (allHeros != null)
            for (HeroType hero : allHeros) {
                if (StringUtils.equals(hero.mName, "狂战士")) {
                    selectHero(hero);
                }
            }
    }

    /**
     * Matches the data's heroName against the known hero types by exact name. Null data, a null
     * type list or no match gives null.
     */
    private HeroType findHeroType(EndlessPlayerData data) {
        if (data != null) {
            List<HeroType> list = ELHeroTypeMgr.getInstance().getHeroTypes();
            if (list != null) {
                for (HeroType type : list) {
                    if (StringUtils.equals(type.mName, data.heroName)) {
                        return type;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes each AllPlayerDataInfo posted on EventBus and emits only this client's entry; posts
     * without that entry are dropped, so subscribers never receive null.
     */
    private Observable<EndlessPlayerData> getPlayerDataObservable() {
        return EventBus.getInstance().toObservable(AllPlayerDataInfo.class)
                .map(info -> info.data.get(GameContext.selfClientId))
                .filter(data -> data != null);
    }

    /**
     * Same source, but it passes the whole map from clientId to data, for callers that need every
     * player.
     */
    public Observable<Map<String, EndlessPlayerData>> getAllPlayerData() {
        return EventBus.getInstance().toObservable(AllPlayerDataInfo.class)
                .map(info -> info.data);
    }

    /**
     * Installs the skin bitmap loader, picks the handler by host role and registers it, then
     * follows this client's data entry through onPlayerDataChanged.
     */
    public void start() {
        // 皮肤图片在io线程中下载，地址为空时不加载
        SkinMgr.getInstance().setBitmapLoader(url -> Observable.just(url)
                .filter(skinUrl -> !TextUtils.isEmpty(skinUrl))
                .subscribeOn(Schedulers.io())
                .map(skinUrl -> {
                    Bitmap bitmap;
                    // Picasso's get blocks on the io thread; an IOException is turned into a null
                    // bitmap, so the stream emits null instead of failing.
                    try {
                        bitmap = Picasso.with(AppContext.getApplication()).load(skinUrl).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                    return bitmap;
                }));
        if (GameContext.isHost())
            handler = new ActiveHeroHandler();
        else
            handler = new BaseHeroHandler();
        // Hooks the handler to the buses; on the host this also starts accepting hero choices and
        // upgrade requests.
        handler.register();
        subscription = getPlayerDataObservable()
                .subscribe(this::onPlayerDataChanged, Throwable::printStackTrace);
    }

    /**
     * Levels are numbered from 1 and index mHeros at level - 1. For example, with 5 hero levels
     * and currentLevel 5, isMax is true and mHeros.get(4) is posted. A level outside 1..size posts
     * no Hero.
     */
    void onPlayerDataChanged(EndlessPlayerData data) {
        selectedHero = findHeroType(data);
        if (selectedHero != null) {
            boolean isMax = data.currentLevel >= selectedHero.mHeros.size();
            EventBusHelper.postSticky(new ELPlayerDataChangeEvent(data.currentLevel, data.currentScore, isMax));
            refreshPlayerData();
            if (data.currentLevel - 1 >= 0 && data.currentLevel - 1 < selectedHero.mHeros.size()) {
                EventBusHelper.postSticky(selectedHero.mHeros.get(data.currentLevel - 1));
            }
        }
    }

    /**
     * Always changes the skin. Only a level inside 1..mHeros.size() also hands over that level's
     * items and posts its Hero sticky.
     */
    private void applyHero(HeroType heroType, int level) {
        showSkin(heroType.mSkin);
        if (level - 1 >= 0 && level - 1 < heroType.mHeros.size()) {
            Hero hero = heroType.mHeros.get(level - 1);
            PlayerItemMgr.getInstance()
                    .giveItems(ELHeroTypeMgr.getHeroItems(hero));
            EventBusHelper.postSticky(hero);
        }
    }

    public void showSkin(String name) {
        SkinMgr.getInstance().changeSkin(name);
    }

    public HeroType getSelectedHero() {
        return selectedHero;
    }

    /**
     * Checks and sends a request on every self-data emission; the returned subscription is not
     * stored.
     */
    public void upgradeHero(boolean isPropCard) {
        getPlayerDataObservable().subscribe(data -> tryUpgrade(isPropCard, data), Throwable::printStackTrace);
    }

    /**
     * Only asks the host, which checks again and applies the change. The cost is the current
     * level's mUpgrade. For example, at level 2 of 3 with a cost of 100, a score of 120 sends the
     * request and a score of 80 shows the not-enough-points toast unless a prop card pays. At
     * level 3 it shows the max-level toast.
     */
    void tryUpgrade(boolean isPropCard, EndlessPlayerData data) {
        if (data.currentLevel < selectedHero.mHeros.size()) {
            Hero hero = selectedHero.mHeros.get(data.currentLevel - 1);
            int deductScore = hero.mUpgrade;
            if (isPropCard || data.currentScore >= deductScore) {
                MessageBus.getInstance().send(new ELUpgradeHeroInfo(GameContext.selfClientId, data.currentLevel, deductScore, isPropCard));
            } else {
                ToastUtils.show("当前积分不足");
            }
        } else {
            ToastUtils.show("已满级");
        }
    }

    /**
     * Re-evaluates upgradability on every self-data emission.
     */
    private void refreshPlayerData() {
        getPlayerDataObservable().subscribe(this::checkUpgradable);
    }

    /**
     * Posts true only when a hero is selected, the level is below the level count, and the score
     * covers the current level's mUpgrade; every other case posts false.
     */
    void checkUpgradable(EndlessPlayerData data) {
        if (selectedHero != null && data.currentLevel < selectedHero.mHeros.size()) {
            Hero hero = selectedHero.mHeros.get(data.currentLevel - 1);
            int deductScore = hero.mUpgrade;
            if (data.currentScore >= deductScore) {
                EventBusHelper.postSticky(new ELUpgradeEvent(true));
                return;
            }
        }
        EventBusHelper.postSticky(new ELUpgradeEvent(false));
    }

    /**
     * Only the host forwards the list, and only ActiveHeroHandler acts on it.
     */
    public void onPlayerListChanged(List<GamePlayerInfo> players) {
        if (GameContext.isHost()) {
            handler.updatePlayers(players);
        }
    }

    /**
     * Uses the handler from start, so calling it before start fails on null.
     */
    public void stop() {
        handler.unregister();
        SkinMgr.getInstance().reset();
    }

    /**
     * Runs on every client: it reacts to upgrade results and to the posted data map.
     * ActiveHeroHandler builds host duties on top of it.
     */
    public class BaseHeroHandler implements HeroHandler {
        @Override
        public void register() {
            // EventBusHelper delivers the @Subscribe methods; EventBus registration covers
            // AllPlayerDataInfo posts.
            EventBusHelper.register(this);
            EventBus.getInstance()
                    .register(this, AllPlayerDataInfo.class);
            MessageBus.getInstance().register(ELUpgradeResultEvent.class, this::onUpgradeResult);
        }

        /**
         * event.level is the level after the upgrade. For example, upgrading from 2 to 3 gives
         * level 3, so the items of mHeros.get(1) are replaced with those of mHeros.get(2). The
         * prop-card result is posted for any client, whether or not the upgrade succeeded.
         */
        void onUpgradeResult(ELUpgradeResultEvent event) {
            if (GameContext.selfClientId.equals(event.clientId) && event.succeed) {
                Hero oldHero = selectedHero.mHeros.get(event.level - 2);
                Hero newHero = selectedHero.mHeros.get(event.level - 1);

                InventoryHelper.replaceItems(ItemListBuilder.build(oldHero.mWeapons, oldHero.mProps), ELHeroTypeMgr.getHeroItems(newHero));
                EventBusHelper.postSticky(newHero);
                refreshPlayerData();
            }
            if (event.isUsePropCard) {
                EventBusHelper.post(new ELCardUseResultEvent(event.clientId, event.clientId, 3, event.succeed, null, null));
            }
        }

        @Override
        public void updatePlayers(List<GamePlayerInfo> players) {

        }

        @Override
        public void unregister() {
            EventBus.getInstance()
                    .unregister(this, AllPlayerDataInfo.class);
            EventBusHelper.unregister(this);
            // Removes the listener by message class, not by this instance.
            MessageBus.getInstance().unregister(ELUpgradeResultEvent.class);
        }

        /**
         * Sticky, so the latest map is delivered right after registering. Unlike
         * onPlayerDataChanged, it keeps the current selectedHero and posts no Hero.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEventMainThread(AllPlayerDataInfo event) {
            if (event != null) {
                EndlessPlayerData selfData = event.data.get(GameContext.selfClientId);
                if (selfData != null && selectedHero != null) {
                    boolean isMax = selfData.currentLevel >= selectedHero.mHeros.size();
                    EventBusHelper.postSticky(new ELPlayerDataChangeEvent(selfData.currentLevel, selfData.currentScore, isMax));
                    refreshPlayerData();
                }
            }

        }
    }

    @Keep
    @KeepClassMembers
    static class AllPlayerDataInfo {
        /**
         * Maps clientId to that player's data. The host posts its single instance again after each
         * change, so every post shares the same entry objects.
         */
        Map<String, EndlessPlayerData> data = new HashMap<>();
    }

    @Keep
    @KeepClassMembers
    static class PlayerHeroMsg {
        /**
         * Sent by selectHero; the host copies these fields into the sender's entry.
         */
        String clientId;
        String heroName;
        String nickName;
        String headImg;

        PlayerHeroMsg(String clientId, String heroName, String nickName, String headImg) {
            this.clientId = clientId;
            this.heroName = heroName;
            this.nickName = nickName;
            this.headImg = headImg;
        }
    }

    /**
     * Host only: owns the data map that every client reads, and is the only place scores, levels
     * and counters change.
     */
    public class ActiveHeroHandler extends BaseHeroHandler {
        /**
         * Filled by updatePlayers; messages about client ids missing from it are ignored.
         */
        AllPlayerDataInfo playerData = new AllPlayerDataInfo();

        @Override
        public void register() {
            super.register();
            MessageBus.getInstance().register(PlayerHeroMsg.class, this::onHeroMsg);
            MessageBus.getInstance().register(ELUpgradeHeroInfo.class, this::onUpgradeHero);
        }

        /**
         * Ignored for clients not in the map. Picking a hero resets the level to 1 but keeps the
         * score.
         */
        void onHeroMsg(PlayerHeroMsg heroMsg) {
            EndlessPlayerData data = playerData.data.get(heroMsg.clientId);
            if (data != null) {
                data.clientId = heroMsg.clientId;
                data.heroName = heroMsg.heroName;
                data.nickname = heroMsg.nickName;
                data.headImg = heroMsg.headImg;
                //选择英雄后从1级开始
                data.currentLevel = 1;
                EventBus.getInstance()
                        .post(playerData);
            }
        }

        /**
         * Checks the request against the requester's own hero type; the host's selectedHero only
         * has to be non-null. For example, with 4 levels, level 2, a cost of 50 and a score of 70,
         * the score becomes 20 and the level 3. A prop upgrade skips the cost.
         */
        void onUpgradeHero(ELUpgradeHeroInfo upgradeInfo) {
            if (upgradeInfo != null && selectedHero != null) {
                if (!playerData.data.containsKey(upgradeInfo.clientId)) {
                    return;
                }
                EndlessPlayerData data = playerData.data.get(upgradeInfo.clientId);
                boolean upgradeResultSuccess = false;
                HeroType heroType = findHeroType(data);
                // The level must be 1 or more and below the level count, so a hero already at the
                // top level is never raised past it.
                if (heroType != null && heroType.mHeros != null
                        && data.currentLevel >= 1 && data.currentLevel < heroType.mHeros.size()) {
                    int deductScore = heroType.mHeros.get(data.currentLevel - 1).mUpgrade;
                    if (upgradeInfo.isPropsUpgrade || data.currentScore >= deductScore) {
                        upgradeResultSuccess = true;
                        if (!upgradeInfo.isPropsUpgrade) {
                            data.currentScore = data.currentScore - deductScore;
                            data.currentLevel += 1;
                        } else {
                            data.currentLevel += 1;
                        }
                    }
                }
                // Sent even on failure, carrying the unchanged level; the result goes out before
                // the updated map is posted.
                MessageBus.getInstance().send(new ELUpgradeResultEvent(upgradeInfo.clientId, upgradeResultSuccess, data.currentLevel, upgradeInfo.isPropsUpgrade));
                playerData.data.put(upgradeInfo.clientId, data);
                EventBus.getInstance()
                        .post(playerData);
            }

        }

        /**
         * Replaces the whole map with fresh entries for the given players, dropping all earlier
         * scores, levels and hero names. A repeated clientId keeps only its last entry.
         */
        @Override
        public void updatePlayers(List<GamePlayerInfo> players) {
            super.updatePlayers(players);
            playerData.data.clear();
            for (GamePlayerInfo player : players) {
                EndlessPlayerData data = new EndlessPlayerData(player.clientId, player.nickName, "");
                playerData.data.put(player.clientId, data);
            }
            EventBus.getInstance()
                    .post(playerData);
        }

        @Override
        public void unregister() {
            MessageBus.getInstance().unregister(PlayerHeroMsg.class);
            MessageBus.getInstance().unregister(ELUpgradeHeroInfo.class);
            super.unregister();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ELMonsterKilledEvent e) {
            if (e.isBossLevel) {
                // On boss levels every player in the map gets the score in both current and total;
                // only the killer's kill count rises. For example, a kill worth 10 with 3 players
                // adds 10 to each.
                for (EndlessPlayerData endlessPlayerData : playerData.data.values()) {
                    endlessPlayerData.currentScore += e.score;
                    endlessPlayerData.totalScore += e.score;
                    if (endlessPlayerData.clientId.equals(e.killerId)) {
                        endlessPlayerData.killMonsterNum += 1;
                    }
                }
                EventBus.getInstance()
                        .post(playerData);
            } else {
                // Outside boss levels only the killer is credited, and only if it is in the map.
                if (playerData.data.containsKey(e.killerId)) {
                    EndlessPlayerData killerData = playerData.data.get(e.killerId);
                    killerData.currentScore += e.score;
                    killerData.totalScore += e.score;
                    killerData.killMonsterNum += 1;
                    EventBus.getInstance()
                            .post(playerData);
                }
            }

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(PlayerDeathEvent e) {
            // Death counts change only for clients in the map, and each change reposts the whole
            // map.
            if (playerData.data.containsKey(e.clientId)) {
                playerData.data.get(e.clientId).deathNum += 1;
                EventBus.getInstance()
                        .post(playerData);
            }
        }
    }


}
