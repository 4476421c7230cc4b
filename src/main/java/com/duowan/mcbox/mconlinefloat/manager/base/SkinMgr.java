/*
 * Puts a skin picture on the local player once a per-game loader has fetched it. setBitmapLoader
 * must come first, and reset cancels any load, drops the loader and restores the default skin.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import android.graphics.Bitmap;

import com.duowan.mconline.core.jni.PlayerJni;

import rx.Observable;
import rx.Subscription;

/**
 * Dresses the local player in a skin picture of a mini-game (a hero's), fetched by the game's
 * loader from its address; reset takes it off again.
 */
public class SkinMgr {

    private static final SkinMgr INSTANCE = new SkinMgr();

    private BitmapLoader loader;
    private Subscription loading;

    public interface BitmapLoader {
        Observable<Bitmap> load(String url);
    }

    public static SkinMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void setBitmapLoader(BitmapLoader loader) {
        this.loader = loader;
    }

    /** Puts the skin at that address on the player once the picture is there. */
    public synchronized void changeSkin(String url) {
        if (loader == null) {
            return;
        }
        // Only the latest request can land, because the earlier load is cancelled; with no loader
        // the call returns before cancelling anything.
        if (loading != null) {
            loading.unsubscribe();
        }
        loading = loader.load(url).subscribe(bitmap -> {
            // A null picture leaves the current skin on.
            if (bitmap != null) {
                PlayerJni.setSkin("url", url);
            }
        }, Throwable::printStackTrace);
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
