/*
 * Groups two integer x, y, z points, one under wither and one under stone, each held in the nested
 * WatchFortCoordinate class.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class WatchFortCoordinateInfo {
    public WatchFortCoordinate wither;


    public WatchFortCoordinate stone;

    @Keep
    @KeepClassMembers
    public static class WatchFortCoordinate {
        public int x;
        public int y;
        public int z;
    }
}
