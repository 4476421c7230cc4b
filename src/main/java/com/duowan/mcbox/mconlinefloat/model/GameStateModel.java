/*
 * Carries one flag that tells listeners whether a mini-game's overlay should stand as it does in a
 * plain room.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * Posted by a mini-game frame when its game leaves (false) or enters (true) the state where the
 * room's overlay stands as in a plain room.
 */
public class GameStateModel {
    public final boolean state;

    public GameStateModel(boolean state) {
        this.state = state;
    }
}
