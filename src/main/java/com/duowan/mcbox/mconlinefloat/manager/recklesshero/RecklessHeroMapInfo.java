/*
 * Map data: a direction string plus a start coordinate with integer x, y, z and yaw. The
 * coordinate class has no constructor, so its fields default to zero.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RecklessHeroMapInfo {

    public String mapDirection;
    public RecklessHeroCoordinate start;

    @Keep
    @KeepClassMembers
    public static class RecklessHeroCoordinate {

        public int y;
        public int x;
        public int z;
        public int yaw;
    }
}
