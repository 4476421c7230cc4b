/*
 * Holds the create settings as public static fields shared by the whole process, without locking,
 * so whichever screen writes last wins. Any code may read or assign them directly. extras carries
 * the settings that belong to one game only, in a Bundle keyed by name.
 */
package com.duowan.mconline.core.config;

import android.os.Bundle;

/**
 * The settings of the mini-game room being created, as its create screen last chose them: the
 * create step sends the player limit with the room, and the game's own settings stay here for the
 * game that the room starts.
 */
public class RoomConfig {
    /** Players the room takes. */
    public static int maxPlayers = 6;
    /** The mini-game's mode (0 its default one). */
    public static int gameMode;
    /** The kind of room (0 a normal one). */
    public static int roomType;
    /** The theme of a theme room. */
    public static int gameType;
    /** Minutes a game lasts (0 no limit). */
    public static int gameTime;
    /** Score that ends a game (0 no limit). */
    public static int scoreLimit;
    /** Players that win. */
    public static int winnerCount;
    /** The map the room plays. */
    public static int mapId;
    /** Whether the room plays a backup copy of a world of the player's. */
    public static boolean useBackupMap;
    /** Settings of one game only, by name (such as reckless_hero_map_id). */
    public static Bundle extras = new Bundle();

    public static void applyBundle(Bundle bundle) {
        // The bundle is stored by reference, not copied, so later changes the caller makes to it
        // show up here. Passing null leaves extras null.
        extras = bundle;
    }

    public static void setExtras(Bundle bundle) {
        // Same as applyBundle.
        applyBundle(bundle);
    }
}
