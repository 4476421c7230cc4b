/*
 * Loads the map's watchfort settings once per room and exposes their hero list as Observables. The
 * first getVocations registers on EventBus for WatchFortVocationInfo and, on the host, loads the
 * config and posts it. Every call then maps the posted info to its list. reset clears the flag so
 * the next call loads again, and getVocation searches that list by name.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mconline.core.retrofit.model.tinygame.watchfort.WatchFortVocation;
import com.duowan.mconline.core.retrofit.model.tinygame.watchfort.WatchFortVocationInfo;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The heroes of a watch fort game: the map's "watchfort" settings (WatchFortVocationInfo), which
 * the host reads and shares with the room.
 */
public class WatchFortVocationMgr {

    private static final WatchFortVocationMgr INSTANCE = new WatchFortVocationMgr();

    /**
     * True once the load has been tried for this room; it is read and written under the instance
     * lock.
     */
    private boolean started;

    public static WatchFortVocationMgr getInstance() {
        return INSTANCE;
    }

    /** The heroes, once the host's settings are there. */
    public synchronized Observable<List<WatchFortVocation>> getVocations() {
        if (!started) {
            started = true;
            EventBus.getInstance().register(this, WatchFortVocationInfo.class);
            if (GameContext.isHost()) {
                try {
                    WatchFortVocationInfo info = ConfigLoader.load("watchfort", WatchFortVocationInfo.class);
                    if (info != null) {
                        EventBus.getInstance().post(info);
                    }
                } catch (IOException e) {
                    // A failed read clears the flag so the next call tries again, and this caller
                    // gets the error.
                    started = false;
                    return Observable.error(e);
                }
            }
        }
        return EventBus.getInstance().toObservable(WatchFortVocationInfo.class)
                .map(info -> info.data == null ? new ArrayList<WatchFortVocation>() : info.data);
    }

    /** The hero of that name, or null. */
    public Observable<WatchFortVocation> getVocation(String name) {
        return getVocations().map(list -> {
            for (WatchFortVocation v : list) {
                if (StringUtils.equals(v.name, name)) {
                    return v;
                }
            }
            // When no hero has that name, the Observable emits null rather than an error, so
            // subscribers must check for it.
            return null;
        });
    }

    /** A new room: its map's heroes are read again. */
    synchronized void reset() {
        started = false;
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(WatchFortVocationInfo info) {
    }
}
