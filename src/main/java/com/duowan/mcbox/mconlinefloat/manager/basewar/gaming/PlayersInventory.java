/*
 * Maps a string key to each player's PlayerInventory; the map stays null until it is assigned.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import java.util.HashMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayersInventory {
    HashMap<String, PlayerInventory> playerInventoryMap;
}
