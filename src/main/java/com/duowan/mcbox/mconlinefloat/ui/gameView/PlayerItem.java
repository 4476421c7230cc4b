/*
 * Holds one team-game player: the player info, creator and local-player flags, team number and an
 * online flag that starts true.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

/**
 * A player in a team game's list: who he is, whether he made the room or is the local player,
 * his team (0 none, 1 red, 2 blue) and whether he is still in the game.
 */
public class PlayerItem {
    public GamePlayerInfo info;
    public boolean isCreator;
    public boolean isSelf;
    public int team;
    public boolean online = true;
}
