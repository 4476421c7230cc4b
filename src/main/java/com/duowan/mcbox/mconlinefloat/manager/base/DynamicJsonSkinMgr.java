/*
 * Dresses the local player in skins that a per-game loader resolves by name into a picture and a
 * model. The loader must be set before setSkin is called, and reset cancels any pending load and
 * drops the loader, so each game must set its loader again.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import android.graphics.Bitmap;

import com.duowan.mconline.core.jni.PlayerJni;

import rx.Observable;
import rx.Subscription;

/**
 * Dresses the local player in a mini-game's skins: a skin is a picture with its model (JSON
 * geometry), which the game's loader (setSkinLoader) finds by name; setSkin puts it on the player
 * in the model slot given, reset takes it off again.
 */
public class DynamicJsonSkinMgr {

    private static final DynamicJsonSkinMgr INSTANCE = new DynamicJsonSkinMgr();

    private JsonSkinLoader loader;
    private Subscription loading;

    public static DynamicJsonSkinMgr getInstance() {
        return INSTANCE;
    }

    public static class JsonSkin {
        public Bitmap bitmap;
        public String json;
        public String geometryName;
        public String skinName;
        public String packName;
    }

    public interface JsonSkinLoader {
        Observable<JsonSkin> load(String skin);
    }

    public synchronized void setSkinLoader(JsonSkinLoader loader) {
        this.loader = loader;
    }

    /** Loads the skin and puts it on the local player in the slot; nothing without a loader. */
    public synchronized void setSkin(String skinName, String slot) {
        if (loader == null) {
            return;
        }
        // The earlier load is cancelled first, so only the latest request can reach PlayerJni.
        if (loading != null) {
            loading.unsubscribe();
        }
        // The slot gets the skinName of each skin the loader emits, not the name that was asked
        // for, and load errors are only printed.
        loading = loader.load(skinName).subscribe(skin -> PlayerJni.setSkin(slot, skin.skinName),
                Throwable::printStackTrace);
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
