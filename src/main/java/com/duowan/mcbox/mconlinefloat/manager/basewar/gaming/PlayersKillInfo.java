/*
 * Two maps from a string key to kill counters, one map for guard and one for hunting.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import java.util.HashMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayersKillInfo {
    HashMap<String, PlayerKillInfo> guard;
    HashMap<String, PlayerKillInfo> hunting;
}
