/*
 * An event GamingMgr posts when a player's kill streak reaches two. It carries a team title and a
 * text taken from string resources.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** A player's kills in a row, as the overlays show it: whose (name in the world), a title, a text. */
@Keep
@KeepClassMembers
public class KillComboInfoForUI {
    public String playerName;
    public String title;
    public String message;
    /**
     * The number of kills in a row, 2 or more.
     */
    public int combo;

    KillComboInfoForUI(String playerName, String title, String message, int combo) {
        this.playerName = playerName;
        this.title = title;
        this.message = message;
        this.combo = combo;
    }
}
