/*
 * Holds the winning team as an int; the constructor is public although the class itself is
 * package-private.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class GameResult {
    int winnerTeam;

    public GameResult(int winnerTeam) {
        this.winnerTeam = winnerTeam;
    }
}
