/*
 * One shared instance keeps the latest map and the local gold, held in a BehaviorSubject seeded
 * with 0. register subscribes onDeal to deals and onMap to maps. release drops both subscriptions
 * and resets the map and the gold to 0. Observers of the gold get the current value at once and
 * then every later value.
 */
package com.duowan.mcbox.mconlinefloat.manager.strengthenstore;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The gold each player of a base war match has to spend in its store. The host keeps it
 * (PlayerStrengthenMap, by client id): every player starts with the match's base gold and a kill
 * earns more; a player's deal goes to the host as the change of his gold (PlayerStrengthenData),
 * which the host takes unless it would leave him below nothing. The host sends the map to
 * everyone after each change; each player's own gold is posted (StrengthenStoreEvent).
 */
public class StrengthenStoreManager {

    private static final StrengthenStoreManager INSTANCE = new StrengthenStoreManager();

    private PlayerStrengthenMap map = new PlayerStrengthenMap();
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so observeGold starts
     * with the current gold and getGold reads it without waiting.
     */
    private final BehaviorSubject<Integer> gold = BehaviorSubject.create(0);

    public static StrengthenStoreManager getInstance() {
        return INSTANCE;
    }

    public void register() {
        MessageBus.getInstance().subscribe(PlayerStrengthenData.class, this::onDeal);
        MessageBus.getInstance().subscribe(PlayerStrengthenMap.class, this::onMap);
    }

    public void release() {
        MessageBus.getInstance().unsubscribe(PlayerStrengthenData.class);
        MessageBus.getInstance().unsubscribe(PlayerStrengthenMap.class);
        map = new PlayerStrengthenMap();
        gold.onNext(0);
    }

    /** The host: the match begins, every player with the base gold. */
    public void start(List<GamePlayerInfo> players, int baseGold) {
        map = new PlayerStrengthenMap();
        for (GamePlayerInfo p : players) {
            // A repeated client id overwrites its earlier entry, and an empty list sends an empty
            // map.
            map.clientGoldMap.put(p.clientId, baseGold);
        }
        MessageBus.getInstance().send(map);
    }

    /** The host: the player earned gold. */
    public void addGold(String clientId, int amount) {
        Integer had = map.clientGoldMap.get(clientId);
        // Unknown client ids are ignored and nothing is sent. The amount is added without the
        // range check that onDeal applies.
        if (had != null) {
            map.clientGoldMap.put(clientId, had + amount);
            MessageBus.getInstance().send(map);
        }
    }

    /** The local player's deal: his gold changes by that much (less when buying). */
    public void change(int amount) {
        PlayerStrengthenData deal = new PlayerStrengthenData();
        deal.clientId = GameContext.selfClientId;
        deal.gold = amount;
        MessageBus.getInstance().post(deal);
    }

    /** After a deal of that much gold: the host sends the store's gold again. */
    public void load(int gold) {
        // Posts a zero deal, which leaves the gold as it is but makes the host send the map again.
        change(0);
    }

    void onDeal(PlayerStrengthenData deal) {
        // Guests ignore deals, so only the host's map changes here.
        if (!GameContext.isHost()) {
            return;
        }
        Integer had = map.clientGoldMap.get(deal.clientId);
        // Example: with 50 gold, a deal of -60 would give -10, so it is dropped; a deal of -50
        // gives 0 and is kept. An unknown id changes nothing.
        if (had != null && had + deal.gold >= 0) {
            map.clientGoldMap.put(deal.clientId, had + deal.gold);
        }
        // Sent even when the deal was dropped, so the dealer still sees his unchanged gold.
        MessageBus.getInstance().send(map);
    }

    void onMap(PlayerStrengthenMap received) {
        // The received map replaces the local one whole.
        map = received;
        Integer mine = received.clientGoldMap.get(GameContext.selfClientId);
        // A player missing from the map reads as 0 gold.
        gold.onNext(mine == null ? 0 : mine);
        // Posts the value that was just pushed into gold, so the event always matches getGold.
        EventBusHelper.postSticky(new StrengthenStoreEvent(gold.getValue()));
    }

    public int getGold() {
        return gold.getValue();
    }

    /** The local player's gold, now and at each change. */
    public Observable<Integer> observeGold() {
        return gold;
    }

    /** The local player's gold, once. */
    public Observable<Integer> getStoreInfo() {
        // first completes after emitting the current value, unlike observeGold, which keeps
        // emitting.
        return gold.first();
    }
}
