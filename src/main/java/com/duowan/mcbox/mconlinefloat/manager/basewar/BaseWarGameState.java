/*
 * Wraps an integer game state in a public field, which the only constructor sets.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class BaseWarGameState {
    public int gameState;

    public BaseWarGameState(int gameState) {
        this.gameState = gameState;
    }
}
