/*
 * Supplies TNT skins to the shared DynamicJsonSkinMgr and applies them while a game is running.
 * init subscribes to MapIdData events on the EventBus, posts the current map id when already in
 * game, and installs a TntSkinLoader; release drops the subscription and resets the skin manager.
 * The loader waits for a map id, picks an asset folder from it, reads a PNG and JSON pair, and
 * caches the result by skin name. applySkin asks the skin manager for a named skin under one of
 * two pack ids chosen by a flag.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt;

import android.graphics.BitmapFactory;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.DynamicJsonSkinMgr;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.ManagerLifecycle;
import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TntSkinMgr implements ManagerLifecycle {
    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static final TntSkinMgr instance = new TntSkinMgr();
    public static TntSkinMgr getInstance() {
        return instance;
    }

    private TntSkinMgr() {
    }

    @Override
    public void init() {
        // The current map id is posted only when a game is running; the loader's zip below needs a
        // MapIdData from the bus before it can emit a skin.
        EventBus.getInstance().register(this, MapIdData.class);
        if (GameContext.isInGame()) {
            EventBus.getInstance().post(new MapIdData(GameContext.mapId));
        }

        // After this call, skin loads requested from DynamicJsonSkinMgr can go through
        // TntSkinLoader.load.
        DynamicJsonSkinMgr.getInstance().setSkinLoader(new TntSkinLoader());
    }

    public void applySkin(String skinName, boolean isSparkle) {
        // Outside a game the call does nothing, so no skin is requested.
        if (!GameContext.isInGame()) {
            return;
        }

        // The flag picks the pack id: true gives tnt-carrier, false gives tnt-normal; the skin
        // name is passed through unchanged.
        if (isSparkle) {
            DynamicJsonSkinMgr.getInstance().setSkin(skinName, "tnt-carrier");
        } else {
            DynamicJsonSkinMgr.getInstance().setSkin(skinName, "tnt-normal");
        }
    }

    @Override
    public void release() {
        // Undoes init by dropping the MapIdData subscription and resetting the shared skin
        // manager.
        EventBus.getInstance().unregister(this, MapIdData.class);
        DynamicJsonSkinMgr.getInstance().reset();
    }

    class TntSkinLoader implements DynamicJsonSkinMgr.JsonSkinLoader {
        /**
         * Keyed by skin name only; once a name is loaded, later loads return the same JsonSkin
         * whatever map id arrives with it.
         */
        private HashMap<String, DynamicJsonSkinMgr.JsonSkin> skinCache = new HashMap<>();

        @Override
        public Observable<DynamicJsonSkinMgr.JsonSkin> load(String skin) {
            // Observable.just emits the name once, so zipWith pairs it with the first MapIdData
            // the bus observable emits and yields at most one pair; nothing reaches createSkin
            // until a map id arrives.
            return Observable.just(skin).observeOn(AndroidSchedulers.mainThread())
                    .zipWith(EventBus.getInstance().toObservable(MapIdData.class),
                            (skinName, mapIdData) -> new android.support.v4.util.Pair<>(skinName, mapIdData))
                    .map(this::createSkin);
        }

        // pairs the skin name with the current map id
        DynamicJsonSkinMgr.JsonSkin createSkin(android.support.v4.util.Pair<String, MapIdData> skinMapId) {
            DynamicJsonSkinMgr.JsonSkin skin;
            String skinName = (String) skinMapId.first;
            // A cache hit skips all asset reads and JSON parsing.
            if (skinCache.containsKey(skinName)) {
                skin = skinCache.get(skinName);
            } else {
                skin = new DynamicJsonSkinMgr.JsonSkin();
                Gson gson = new Gson();
                try {
                    String dirPath;
                    // map 829 uses its own skin folder
                    if (((MapIdData) skinMapId.second).mapId == 829) {
                        dirPath = "skin/tnt/st";
                    } else {
                        dirPath = "skin/tnt";
                    }
                    // Example: skin name blue on map 829 reads skin/tnt/st/blue.png and
                    // skin/tnt/st/blue.json; on any other map it reads the same file names under
                    // skin/tnt.
                    skin.bitmap = BitmapFactory.decodeStream(AppContext.getApplication().getResources().getAssets().open(dirPath + '/' + skinName + ".png"));
                    skin.json = IOUtils.toString(AppContext.getApplication().getResources().getAssets().open(dirPath + '/' + skinName + ".json"));
                    // The JSON is parsed only to inspect its top-level keys; the raw text stays in
                    // skin.json.
                    Set<Map.Entry<String, Object>> entrySet = ((Map<String, Object>) gson.fromJson(skin.json, new TypeToken<Map<String, Object>>() {
                    }.getType())).entrySet();
                    // A top-level key becomes the geometry name only when it is the sole key; with
                    // zero or several keys, geometryName is left unset here.
                    if (entrySet != null && entrySet.size() == 1) {
                        skin.geometryName = entrySet.iterator().next().getKey();
                    }
                    skin.skinName = skinName;
                    // The pack name is set to the skin name itself.
                    skin.packName = skin.skinName;
                    // Only fully loaded skins are cached; a failed read throws before this put, so
                    // the next load of that name tries again.
                    skinCache.put(skinName, skin);
                } catch (IOException e) {
                    // The checked IOException is rethrown unchecked; thrown inside map, RxJava
                    // delivers it to the subscriber's onError.
                    throw new RuntimeException(e);
                }
            }
            return skin;
        }
    }

    @Keep
    @KeepClassMembers
    static class MapIdData {
        int mapId;

        MapIdData(int mapId) {
            this.mapId = mapId;
        }
    }
}
