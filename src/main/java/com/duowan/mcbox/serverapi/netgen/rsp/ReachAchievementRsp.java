/*
 * Carries the level, points and achievement time returned after reaching an achievement.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class ReachAchievementRsp extends BaseRsp {
    public int achieveLv;
    public int achievePoint;
    public String achieveAt;
}
