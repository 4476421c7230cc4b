/*
 * Wraps a map from string key to PlayerSoldier; with no constructor, data stays null until set.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayersSoldierLevelMsg {
    Map<String, PlayerSoldier> data;
}
