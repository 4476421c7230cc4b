/*
 * Carries the new player count; PlayerManager reloads the room's players whenever it receives one.
 */
package com.duowan.mcbox.mconlinefloat.controller.event;

/**
 * The number of players in the game world changed.
 */
public class PlayerCountEvent {
    public final int count;

    public PlayerCountEvent(int count) {
        this.count = count;
    }
}
