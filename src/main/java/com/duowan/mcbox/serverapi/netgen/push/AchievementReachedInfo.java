/*
 * Push payload naming an achievement by id together with an lv value.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class AchievementReachedInfo {
    public int id;
    public int lv;
}
