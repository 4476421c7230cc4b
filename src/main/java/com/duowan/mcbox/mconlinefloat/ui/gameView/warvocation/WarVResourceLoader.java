/*
 * Loads the vocations of a war of vocations for every overlay in the room through one shared
 * instance. The host reads the "warvocation" config and posts it on the app's EventBus. Every
 * caller, host or guest, gets the vocations from the bus's Settings stream, so a guest only gets
 * them once a host has posted them. The first call to load registers the instance on the bus for
 * Settings.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.zaltalix.core.model.wov.Vocation;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;

/**
 * The vocations of a war of vocations: the map's "warvocation" settings, which the host reads and
 * shares with the room.
 */
class WarVResourceLoader {

    private static final WarVResourceLoader INSTANCE = new WarVResourceLoader();

    /**
     * Set on the first load so that the instance registers on the bus only once; load being
     * synchronized keeps two first calls from both registering.
     */
    private boolean started;

    @Keep
    @KeepClassMembers
    static class Settings {
        /**
         * A null list becomes an empty list in load, and the vocation dialog treats an empty list
         * as nothing loaded.
         */
        List<Vocation> vocations;
    }

    static WarVResourceLoader getInstance() {
        return INSTANCE;
    }

    /** The vocations, once the host's settings are there (the host shares them again). */
    synchronized Observable<List<Vocation>> load() {
        if (!started) {
            started = true;
            EventBus.getInstance().register(this, Settings.class);
        }
        if (GameContext.isHost()) {
            try {
                Settings settings = ConfigLoader.load("warvocation", Settings.class);
                if (settings != null) {
                    EventBus.getInstance().post(settings);
                }
            } catch (java.io.IOException e) {
                // A failed read reaches the subscriber as an error instead of as a value from the
                // bus stream.
                return Observable.error(e);
            }
        }
        return EventBus.getInstance().toObservable(Settings.class)
                .map(s -> s.vocations == null ? new ArrayList<Vocation>() : s.vocations);
    }

    /**
     * Does nothing: callers get the vocations through toObservable in load, not through this
     * method.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(Settings event) {
    }
}
