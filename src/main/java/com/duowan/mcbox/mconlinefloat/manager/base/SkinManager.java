/*
 * Puts skins on players in two ways. A picture fetched by a per-game loader goes on the local
 * player. A store skin id can go on any player: it is applied directly here, or sent over
 * MessageBus to the instance of the player it belongs to. getInstance subscribes the receiving
 * side once, so each client must call it before remote skins can reach it.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import android.graphics.Bitmap;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mconline.core.jni.PlayerJni;

import rx.Observable;
import rx.Subscription;

/**
 * The skins of a mini-game's roles: a picture at an address that the game's loader fetches and
 * the local player then wears, or a skin of the store by its id, which the host gives a player
 * (SkinSyncMessage to his overlay). An empty address, or reset, takes the skin off.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public interface SkinLoader {
        Observable<Bitmap> load(String url);
    }

    private SkinLoader loader;
    private Subscription loading;
    /**
     * Set once, so repeated getInstance calls never subscribe twice.
     */
    private boolean listening;

    public static SkinManager getInstance() {
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            MessageBus.getInstance().subscribe(SkinSyncMessage.class, this::onSkinSync);
        }
    }

    void onSkinSync(SkinSyncMessage msg) {
        // Every client gets the message; only the one whose id matches applies it.
        if (GameContext.selfClientId.equals(msg.clientId)) {
            PlayerJni.setSkin("id", msg.skinId);
        }
    }

    public synchronized void setSkinLoader(SkinLoader loader) {
        this.loader = loader;
    }

    /** The local player wears the picture at that address. */
    public synchronized void setSkin(String url) {
        // A pending load is cancelled first, so a slow earlier picture can't land after a newer
        // choice or after an empty address has reset the skin.
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        if (url == null || url.isEmpty()) {
            PlayerJni.resetSkin();
            return;
        }
        // Without a loader the call only cancels; a null picture leaves the current skin
        // unchanged.
        if (loader != null) {
            loading = loader.load(url).subscribe(bitmap -> {
                if (bitmap != null) {
                    PlayerJni.setSkin("url", url);
                }
            }, Throwable::printStackTrace);
        }
    }

    /** The player of that client id wears the store's skin of that id. */
    public void setSkin(String clientId, String skinId) {
        if (GameContext.selfClientId.equals(clientId)) {
            PlayerJni.setSkin("id", skinId);
        } else {
            MessageBus.getInstance().send(new SkinSyncMessage(clientId, skinId));
        }
    }

    public synchronized void reset() {
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        loader = null;
        PlayerJni.resetSkin();
    }
}
