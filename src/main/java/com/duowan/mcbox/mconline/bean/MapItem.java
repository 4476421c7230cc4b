/*
 * Wraps either a local world or a downloaded map, chosen by isLocal. getName and getFileName
 * answer from whichever reference matches that flag.
 */
package com.duowan.mcbox.mconline.bean;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;

import java.io.File;

/**
 * A map a theme room can be created from: one of the player's own worlds (local), or a theme map
 * downloaded from the map screen.
 */
public class MapItem {
    /** The mini-game type of the theme rooms, whose maps these are. */
    public static final int THEME_TYPE = 7;

    public boolean isLocal;
    public WorldItem worldItem;
    public TinyGameMapInfo tinyGameMap;

    public String getName() {
        return isLocal ? worldItem.getShowName() : tinyGameMap.mapName;
    }

    /** The world's folder name, or the map's id: what tells two maps of one name apart. */
    public String getFileName() {
        // For a downloaded map, the numeric id becomes the key as a string, so id 42 gives "42".
        return isLocal ? worldItem.getFolder().getName() : String.valueOf(tinyGameMap.mapId);
    }

    /**
     * Reads worldItem whatever isLocal holds, so call it only for a local map. getMapId likewise
     * needs tinyGameMap to be set.
     */
    public File getWorldFolder() {
        return worldItem.getFolder();
    }

    public int getMapId() {
        return tinyGameMap.mapId;
    }

    public int getGameType() {
        // Always the theme type, for local and downloaded maps alike.
        return THEME_TYPE;
    }
}
