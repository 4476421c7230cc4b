/*
 * Bundles the base-war settings carried by BaseWarRes: a long gt value plus the gold, skill,
 * guard, hunting and shop sections.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarData {
    public long gt;
    public BaseWarGoldSetting gs;
    public BaseWarSkill ss;
    public BaseWarGuard pt;
    public BaseWarHunting ht;
    public BaseWarShop sp;
}
