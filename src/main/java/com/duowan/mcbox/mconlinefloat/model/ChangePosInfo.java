/*
 * Plain data holder that pairs a source and a destination client id with integer x, y, z and yaw
 * for each end, all defaulting to empty or zero.
 */
package com.duowan.mcbox.mconlinefloat.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@KeepClassMembers
@Keep
public class ChangePosInfo {
    public String fromClientId = "";
    public String toClientId = "";
    public int fromX = 0;
    public int fromY = 0;
    public int fromZ = 0;
    public int fromYaw = 0;
    public int toX = 0;
    public int toY = 0;
    public int toZ = 0;
    public int toYaw = 0;
}
