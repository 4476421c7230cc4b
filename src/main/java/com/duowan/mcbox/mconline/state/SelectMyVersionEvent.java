package com.duowan.mcbox.mconline.state;

/**
 * Asks the room list to filter by the player's own game version (posted after a version mismatch
 * when the player picks "switch to my version").
 */
public class SelectMyVersionEvent {
}
