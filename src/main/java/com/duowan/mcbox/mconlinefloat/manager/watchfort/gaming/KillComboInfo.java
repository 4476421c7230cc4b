/*
 * Stores one kill event: the killer's and victim's clientIds and hero names, plus an int combo
 * count, all set by the constructor as given.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class KillComboInfo {
    String killClientId;
    String killHeroName;
    String deadClientId;
    String deadHeroName;

    int killCombo;

    public KillComboInfo(String killClientId, String killHeroName, String deadClientId, String deadHeroName, int killCombo) {
        this.killClientId = killClientId;
        this.killHeroName = killHeroName;
        this.deadClientId = deadClientId;
        this.deadHeroName = deadHeroName;
        this.killCombo = killCombo;
    }
}
