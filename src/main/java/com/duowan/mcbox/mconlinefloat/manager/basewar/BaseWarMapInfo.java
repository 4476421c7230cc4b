/*
 * Describes two map points, one named guard and one named hunting, each given as integer x, y and
 * z plus an integer yaw.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarMapInfo {
    public BaseWarCoordinate guard;
    public BaseWarCoordinate hunting;

    @Keep
    @KeepClassMembers
    public static class BaseWarCoordinate {
        public int x;
        public int y;
        public int z;
        public int yaw;
    }
}
