/*
 * Tracks which players may see the minimap and starts or stops the local minimap refresher to
 * match. On the host, each PlayerEnableMinimapMsg adds the sender's clientId to enabledClientIds.
 * The first such id starts MinimapHelper, and every change posts the whole set as an
 * EnableMinimapPlayerList. Each id is removed again 30 seconds after the game enters the gaming
 * state, or on a stats event, whichever comes first. The list handler emits whether this device's
 * own id is in the set, and subscribeGamingState turns changes of that flag into starting or
 * stopping a MinimapRefresher.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.core.MinimapHelper;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public class AssassinMinimapMgr {

    private static AssassinMinimapMgr instance = new AssassinMinimapMgr();

    /**
     * On the host this is the set that the enable and disable handlers edit. On clients it is
     * replaced by the set carried in each EnableMinimapPlayerList.
     */
    private Set<String> enabledClientIds = new HashSet<>();
    /**
     * Holds one pending timeout subscription per enabled player. It is created lazily in
     * onPlayerEnableMinimap, and resetMinimapPlayers or unregister unsubscribes it and sets it to
     * null.
     */
    private CompositeSubscription gamingSubscription;
    private MinimapRefresher minimapRefresher;
    /**
     * A BehaviorSubject replays the latest flag, so a subscription made after the first list
     * arrived still gets the current value.
     */
    private BehaviorSubject<Boolean> minimapEnabledSubject = BehaviorSubject.create();

    public static AssassinMinimapMgr getInstance(){
        return instance;
    }

    public Observable<Boolean> getMinimapEnabledObservable(){
        return minimapEnabledSubject;
    }

    public void sendSelfEnableMinimap(){
        // Any device can send this, but only the host registers a handler for it in register.
        MessageBus.getInstance().send(new PlayerEnableMinimapMsg(GameContext.selfClientId));
    }

    public void resetMinimapPlayers(){
        if(GameContext.isHost()) {
            // Cancelling first keeps pending timeouts from later firing against the cleared set.
            if (gamingSubscription != null && !gamingSubscription.isUnsubscribed()) {
                gamingSubscription.unsubscribe();
                gamingSubscription = null;
            }
            enabledClientIds.clear();
            // Posting the empty set makes every list handler emit false, so refreshers that were
            // running are stopped.
            EventBus.getInstance().post(new EnableMinimapPlayerList(enabledClientIds));
            MinimapHelper.getInstance().stop();
        }
    }

    public void subscribeGamingState(){
        // distinctUntilChanged passes only true/false transitions. Repeated equal flags from each
        // list update therefore do not restart the refresher.
        getMinimapEnabledObservable().distinctUntilChanged().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean gaming) {
                onGamingStateChanged(gaming);
            }
        });
    }

    void onGamingStateChanged(Boolean gaming){
        if(gaming){
            startMinimapRefresh();
        }else{
            stopMinimapRefresh();
        }
    }

    private void startMinimapRefresh(){
        // Stops and releases any existing refresher first, so at most one is held at a time.
        if(minimapRefresher != null){
            minimapRefresher.stop();
            minimapRefresher.release();
        }
        minimapRefresher = new MinimapRefresher(AppContext.getInstance());
        minimapRefresher.start();
    }

    public void stopMinimapRefresh(){
        if(minimapRefresher != null){
            minimapRefresher.stop();
            minimapRefresher.release();
            minimapRefresher = null;
        }
    }

    public void register(){
        EventBusHelper.register(this);
        if(GameContext.isHost()) {
            // Only the host collects enable requests and maintains the authoritative set.
            MessageBus.getInstance().registerHandler(PlayerEnableMinimapMsg.class, PlayerEnableHandler.create(this));
        }
        EventBus.getInstance().register(this,EnableMinimapPlayerList.class);
    }

    void onPlayerEnableMinimap(PlayerEnableMinimapMsg playerEnableMinimapMsg){
        // A repeat request from an id already in the set is ignored, so no second timeout is added
        // for it.
        if(!enabledClientIds.contains(playerEnableMinimapMsg.clientId)){
            // MinimapHelper starts only when the set goes from empty to non-empty. For example,
            // with {A} already present, a request from B just adds B.
            if (enabledClientIds.isEmpty()) {
                MinimapHelper.getInstance().start();
            }
            enabledClientIds.add(playerEnableMinimapMsg.clientId);
            EventBus.getInstance().post(new EnableMinimapPlayerList(enabledClientIds));

            // The player's minimap is dropped 30 seconds into the game or on the stats event, whichever comes first.
            Observable gamingState = AssassinGameState.getInstance().getStateObservable()
                    .filter(GamingStateFilter.create()).flatMap(GamingStateMapper.create()).observeOn(AndroidSchedulers.mainThread());
            Observable statsState = AssassinGameStatsMgr.getInstance().getStatsObservable();
            if(gamingSubscription == null){
                gamingSubscription = new CompositeSubscription();
            }
            // first() takes whichever comes first, the timer tick or a stats event. It calls
            // PlayerDisableHandler once for this player and then unsubscribes from both sources.
            gamingSubscription.add(Observable.merge(gamingState,statsState).first().subscribe(PlayerDisableHandler.create(this, playerEnableMinimapMsg)));
        }
    }

    private static class GamingStateFilter{
        static Func1<String, Boolean> create(){
            return new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    // Exact, case-sensitive match on the state string.
                    return s.equals("gaming");
                }
            };
        }
    }

    private static class GamingStateMapper{
        static Func1<String, Observable<Long>> create(){
            return new Func1<String, Observable<Long>>() {
                @Override
                public Observable<Long> call(String s) {
                    // The state string itself is ignored; each matching state yields one tick
                    // after 30 seconds.
                    return Observable.timer(30, TimeUnit.SECONDS);
                }
            };
        }
    }

    private static class PlayerDisableHandler {
        static Action1<Object> create(final AssassinMinimapMgr mgr, final PlayerEnableMinimapMsg playerEnableMinimapMsg) {
            return new Action1<Object>() {
                @Override
                public void call(Object evt) {
                    // The triggering value, a timer tick or a stats event, is passed along but
                    // onPlayerDisableMinimap does not use it.
                    mgr.onPlayerDisableMinimap(playerEnableMinimapMsg, evt);
                }
            };
        }
    }

    private static class PlayerEnableHandler {

        public static Action1<PlayerEnableMinimapMsg> create(final AssassinMinimapMgr mgr){
            return new Action1<PlayerEnableMinimapMsg>() {
                @Override
                public void call(PlayerEnableMinimapMsg playerEnableMinimapMsg) {
                    mgr.onPlayerEnableMinimap(playerEnableMinimapMsg);
                }
            };
        }
    }

    void onPlayerDisableMinimap(PlayerEnableMinimapMsg playerEnableMinimapMsg,Object evt){
        // Removes only this player's id. MinimapHelper keeps running even when the set becomes
        // empty, until resetMinimapPlayers or unregister stops it.
        enabledClientIds.remove(playerEnableMinimapMsg.clientId);
        EventBus.getInstance().post(new EnableMinimapPlayerList(enabledClientIds));
    }

    public void unregister(){
        if(gamingSubscription != null && !gamingSubscription.isUnsubscribed()){
            gamingSubscription.unsubscribe();
            gamingSubscription = null;
        }
        EventBusHelper.unregister(this);
        MinimapHelper.getInstance().stop();
        MessageBus.getInstance().unregisterHandler(PlayerEnableMinimapMsg.class);
        EventBus.getInstance().unregister(this,EnableMinimapPlayerList.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnableMinimapPlayerList enableMinimapPlayerList){
        // Clients adopt the set from the message. The host keeps its own set, which is the one it
        // posted.
        if(GameContext.isClient()){
            enabledClientIds = enableMinimapPlayerList.enableClientIds;
        }
        // Emits true only when this device's own clientId is in the set. A null set, which a
        // client can receive, gives false.
        minimapEnabledSubject.onNext(enabledClientIds != null && enabledClientIds.contains(GameContext.selfClientId));
    }

    @Keep
    @KeepClassMembers
    static class PlayerEnableMinimapMsg{
        String clientId;

        public PlayerEnableMinimapMsg(String clientId) {
            this.clientId = clientId;
        }
    }

    @Keep
    @KeepClassMembers
    static class EnableMinimapPlayerList{
        Set<String> enableClientIds;

        public EnableMinimapPlayerList(Set<String> enableClientIds) {
            this.enableClientIds = enableClientIds;
        }
    }
}
