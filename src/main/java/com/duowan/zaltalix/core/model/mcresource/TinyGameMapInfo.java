/*
 * Describes a map by id, md5, name, difficulty and two flags, all public fields with no accessors.
 * Both constructors set isLegalMap to true; the three-argument one also sets isVipOnly false and
 * leaves mapHard at 0.
 */
package com.duowan.zaltalix.core.model.mcresource;

public class TinyGameMapInfo {
    public int mapId;
    public String md5;
    public String mapName;
    public int mapHard;
    public boolean isVipOnly;
    public boolean isLegalMap;

    public TinyGameMapInfo(int mapId, String md5, String mapName) {
        this.isLegalMap = true;
        this.isVipOnly = false;
        this.mapId = mapId;
        this.md5 = md5;
        this.mapName = mapName;
    }

    /**
     * Takes difficulty and the VIP flag from its arguments; isLegalMap still starts true and
     * changes only when the public field is written.
     */
    public TinyGameMapInfo(int mapId, String md5, String mapName, int mapHard, boolean isVipOnly) {
        this.isLegalMap = true;
        this.mapId = mapId;
        this.md5 = md5;
        this.mapName = mapName;
        this.mapHard = mapHard;
        this.isVipOnly = isVipOnly;
    }
}
