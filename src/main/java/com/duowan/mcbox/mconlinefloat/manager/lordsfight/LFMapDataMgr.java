/*
 * Loads the lords-fight map config on the host and exposes its parts as streams from the app's
 * EventBus. load registers the singleton for MapInfo. On the host only, it reads "map_info" as
 * MapInfo on an io thread and posts it from the main thread. Each stream maps every MapInfo seen
 * on EventBus.toObservable to one field or to a min/max pair.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import android.support.v4.util.Pair;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.TransportCoordinate;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class LFMapDataMgr {
    private static LFMapDataMgr instance = new LFMapDataMgr();

    public static LFMapDataMgr getInstance() {
        return instance;
    }

    public void load() {
        EventBus.getInstance().register(this, MapInfo.class);
        if (GameContext.isHost()) {
            // A load exception reaches onError and is only printed. A null result is skipped, so
            // nothing is posted.
            Observable.<MapInfo>create(subscriber -> {
                try {
                    subscriber.onNext(ConfigLoader.load("map_info", MapInfo.class));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> {
                        if (info != null) {
                            EventBus.getInstance().post(info);
                        }
                    }, e -> e.printStackTrace());
        }
    }

    public void unregister() {
        EventBus.getInstance().unregister(this, MapInfo.class);
    }

    public Observable<TransportCoordinate> blockPosStream() {
        return EventBus.getInstance().toObservable(MapInfo.class)
                .map(info -> info.blockPos);
    }

    public Observable<TransportCoordinate> initialPointStream() {
        return EventBus.getInstance().toObservable(MapInfo.class)
                .map(info -> info.initialPoint);
    }

    public Observable<List<TransportCoordinate>> respawnPointsStream() {
        return EventBus.getInstance().toObservable(MapInfo.class)
                .map(info -> info.respawnPoints);
    }

    /**
     * minPos is first and maxPos is second, so callers read the bounds as pair.first and
     * pair.second.
     */
    public Observable<Pair<TransportCoordinate, TransportCoordinate>> minMaxPosStream() {
        return EventBus.getInstance().toObservable(MapInfo.class)
                .map(info -> Pair.create(info.minPos, info.maxPos));
    }

    /**
     * Config shape read from map_info; Keep stops ProGuard from renaming its fields.
     */
    @Keep@KeepClassMembers
    public static class MapInfo {
        public TransportCoordinate maxPos;
        public TransportCoordinate minPos;
        public TransportCoordinate blockPos;
        public TransportCoordinate initialPoint;
        public List<TransportCoordinate> respawnPoints;
    }
}
