/*
 * Loads the endless-mode map config on the host and shares its coordinates through the app's
 * EventBus. load registers the singleton for ELMapInfo. On the host only, it then reads "map_info"
 * as ELMapInfoEx, hands the whole object to ELLevelMgr and posts a trimmed ELMapInfo with the
 * room, jail and spawn points. The three random point streams map each ELMapInfo seen on
 * EventBus.toObservable to one randomly picked coordinate. unregister reverses the registration
 * made in load.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.ELLevel;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.ELMonsterCoordinate;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.ELMonsterGroupLevel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class ELMapDataMgr {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way in.
     */
    private final static ELMapDataMgr instance = new ELMapDataMgr();

    private ELMapDataMgr() {
    }

    public static ELMapDataMgr getInstance() {
        return instance;
    }

    public void load() {
        EventBus.getInstance().register(this, ELMapInfo.class);
        // Devices that are not the host stop after registering; only the host reads the config
        // file and posts map info.
        if (GameContext.isHost()) {
            // The file is read on an io thread and the result arrives on the Android main thread.
            // A load exception goes to onError and is only printed.
            Observable.<ELMapInfoEx>create(subscriber -> {
                try {
                    subscriber.onNext(ConfigLoader.load("map_info", ELMapInfoEx.class));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ex -> {
                                // A null config is skipped. ELLevelMgr receives the full object,
                                // including levels and monster group levels, before the trimmed
                                // map info is posted.
                                if (ex != null) {
                                    ELLevelMgr.getInstance().init(ex);
                                    ELMapInfo info = new ELMapInfo();
                                    info.mJailPoints = ex.mJailPoints;
                                    info.mRoomPoionts = ex.mRoomPoionts;
                                    info.mSpawnPoints = ex.mSpawnPoints;
                                    EventBus.getInstance().post(info);
                                }
                            },
                            Throwable::printStackTrace);
        }
    }

    public void unregister() {
        EventBus.getInstance().unregister(this, ELMapInfo.class);
    }

    /**
     * Picks an index with RandomUtils.nextInt(0, size), whose upper bound is exclusive: with 4
     * room points the index is 0 to 3. The list must be non-empty, since size 0 gives index 0 and
     * get then throws.
     */
    public Observable<ELMonsterCoordinate> randomRoomPoint() {
        return EventBus.getInstance().toObservable(ELMapInfo.class)
                .map(info -> info.mRoomPoionts.get(RandomUtils.nextInt(0, info.mRoomPoionts.size())));
    }

    /**
     * Same random pick as randomRoomPoint, over the jail points.
     */
    public Observable<ELMonsterCoordinate> randomJailPoint() {
        return EventBus.getInstance().toObservable(ELMapInfo.class)
                .map(info -> info.mJailPoints.get(RandomUtils.nextInt(0, info.mJailPoints.size())));
    }

    /**
     * Same random pick as randomRoomPoint, over the spawn points.
     */
    public Observable<ELMonsterCoordinate> randomSpawnPoint() {
        return EventBus.getInstance().toObservable(ELMapInfo.class)
                .map(info -> info.mSpawnPoints.get(RandomUtils.nextInt(0, info.mSpawnPoints.size())));
    }

    @Keep
    @KeepClassMembers
    public static class ELMapInfo {
        @SerializedName("room_coordinate")
        public List<ELMonsterCoordinate> mRoomPoionts;
        @SerializedName("jail_coordinate")
        public List<ELMonsterCoordinate> mJailPoints;
        @SerializedName("spawns")
        public List<ELMonsterCoordinate> mSpawnPoints;
        // 关卡映射
        @SerializedName("scenes")
        public List<ELLevel> mLevels;
    }

    /**
     * Full shape of the map_info config; it adds the monster group levels that only ELLevelMgr
     * receives.
     */
    @Keep
    @KeepClassMembers
    public static class ELMapInfoEx {
        @SerializedName("room_coordinate")
        public List<ELMonsterCoordinate> mRoomPoionts;
        @SerializedName("jail_coordinate")
        public List<ELMonsterCoordinate> mJailPoints;
        @SerializedName("spawns")
        public List<ELMonsterCoordinate> mSpawnPoints;
        // 关卡映射
        @SerializedName("scenes")
        public List<ELLevel> mLevels;
        @SerializedName("monsterGroupLevel")
        public List<ELMonsterGroupLevel> mMonsterGroupLevelList;
    }
}
