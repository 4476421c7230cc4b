/*
 * Describes the guard section of base war by name, with lists of roadblocks, armor suits and
 * weapons held as plain BaseWarItem entries.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarGuard {
    public String name;

    public List<BaseWarRoadBlock> roadblocks;

    public List<BaseWarSuit> suits;

    public List<BaseWarItem> weapons;
}
