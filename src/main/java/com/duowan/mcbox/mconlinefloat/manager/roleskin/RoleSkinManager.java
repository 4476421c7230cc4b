/*
 * Keeps the store's role skins, the user's owned and selected skin, and the skin each player in
 * the room wears. loadProducts fetches the products, keeps only those with a skin file and caches
 * the list; the other getters and loaders are aliases over that cache. Choosing a skin marks it
 * selected and sends a RoleSkinMsg. Every RoleSkinMsg received is merged into the room map, and a
 * snapshot of that map is posted. The bus handler is subscribed lazily by the first load or skin
 * change.
 */
package com.duowan.mcbox.mconlinefloat.manager.roleskin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mconline.core.retrofit.store.StoreApi;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;

/**
 * The role skins of a theme room: the skins of the store (from StoreApi.getProducts, the products
 * with a skin file), which of them the user owns and wears, and the skin each player of the room
 * wears. Putting a skin on tells every player (MessageBus); the map of the room's skins, by client
 * id, is posted sticky as PlayerRoleSkinMap.
 */
public class RoleSkinManager {

    private static final RoleSkinManager INSTANCE = new RoleSkinManager();

    private List<Products.Product> products;
    /**
     * Client id to skin icon for the room. Every read and write synchronizes on this object.
     */
    private final PlayerRoleSkinMap roomSkins = new PlayerRoleSkinMap();
    /**
     * Guards listen so the RoleSkinMsg handler is subscribed once.
     */
    private boolean listening;

    public static RoleSkinManager getInstance() {
        return INSTANCE;
    }

    /** The skins loaded last, null before the first load. */
    public List<Products.Product> getProducts() {
        return products;
    }

    /**
     * Same cached list as getProducts.
     */
    public List<Products.Product> getRoleSkins() {
        return products;
    }

    /**
     * Same cached list as getProducts.
     */
    public List<Products.Product> getCachedSkins() {
        return products;
    }

    /** Loads the store's skins and keeps them. */
    public Observable<List<Products.Product>> loadProducts() {
        // Subscribing here means opening the skin list is enough to start receiving other players'
        // skins.
        listen();
        return StoreApi.getProducts().map(rsp -> {
            List<Products.Product> skins = new ArrayList<>();
            // A response that is not code 200, or has null data, yields an empty list. The empty
            // list still replaces the cache, so a failed load leaves products empty rather than
            // holding the previous skins.
            if (rsp.code == 200 && rsp.data != null) {
                for (Products.Product p : rsp.data) {
                    if (p.fileUrl != null && !p.fileUrl.isEmpty()) {
                        skins.add(p);
                    }
                }
            }
            // The cache is replaced only when the returned Observable is subscribed and the
            // response arrives.
            products = skins;
            return skins;
        });
    }

    public Observable<List<Products.Product>> loadRoleSkins() {
        return loadProducts();
    }

    public Observable<List<Products.Product>> loadSkins() {
        return loadProducts();
    }

    /** The skins the user owns, from the last load. */
    public Observable<List<Products.Product>> getRoleSkinsObservable() {
        // Built from the cache at call time and not refreshed later. Before the first load it
        // emits an empty list.
        List<Products.Product> own = new ArrayList<>();
        if (products != null) {
            for (Products.Product p : products) {
                if (p.isBuyed) {
                    own.add(p);
                }
            }
        }
        return Observable.just(own);
    }

    public Observable<List<Products.Product>> loadOwnSkins() {
        return getRoleSkinsObservable();
    }

    /** Puts the skin on and tells the room. */
    public void setCurrentSkin(Products.Product product) {
        if (products != null) {
            // Exactly the products whose id matches the chosen one end up selected; every other
            // product is unselected.
            for (Products.Product p : products) {
                p.isSelected = p.id == product.id;
            }
        }
        listen();
        // The icon in this message is the value every receiver stores as this client's skin.
        MessageBus.getInstance().send(new RoleSkinMsg(GameContext.clientId, product.icon));
    }

    /** The skin picture of a player of the room, by client id or nickname; empty when none. */
    public Observable<String> getRoleSkin(String player) {
        String url;
        synchronized (roomSkins) {
            // Looks up by client id first. If that fails, it tries the room players whose nickname
            // equals the argument. When several players share that nickname, the last match in
            // PlayerManager's order wins.
            url = roomSkins.roleSkinMap.get(player);
            if (url == null) {
                for (com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
                    if (player != null && player.equals(p.nickName)) {
                        url = roomSkins.roleSkinMap.get(p.clientId);
                    }
                }
            }
        }
        // No skin gives an Observable that completes without emitting, not a null value.
        return url == null ? Observable.empty() : Observable.just(url);
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            MessageBus.getInstance().subscribe(RoleSkinMsg.class, this::onRoleSkin);
        }
    }

    void onRoleSkin(RoleSkinMsg msg) {
        // The snapshot is filled under the lock and posted outside it. Subscribers get a map that
        // later messages cannot change, and the sticky post lets a screen opened later read the
        // latest one.
        PlayerRoleSkinMap copy = new PlayerRoleSkinMap();
        synchronized (roomSkins) {
            roomSkins.roleSkinMap.put(msg.clientId, msg.icon);
            copy.roleSkinMap.putAll(roomSkins.roleSkinMap);
        }
        EventBusHelper.postSticky(copy);
    }

    /** A player put a skin on. */
    @Keep
    @KeepClassMembers
    static class RoleSkinMsg {
        String clientId;
        String icon;

        RoleSkinMsg(String clientId, String icon) {
            this.clientId = clientId;
            this.icon = icon;
        }
    }
}
