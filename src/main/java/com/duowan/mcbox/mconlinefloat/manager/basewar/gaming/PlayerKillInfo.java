/*
 * Per-player counters for kills, deaths, combo and destroyed blocks; all of them start at zero.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerKillInfo {
    int kill;
    int dead;
    int combo;
    int blockDestroyCount;
}
