/*
 * Records one player's choice of team and position as ints, with the constructor wrapping the id
 * and avatar URL in a new SelectTeamPlayer.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.team;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class WatchFortPlayerSelectTeam {
    public SelectTeamPlayer player;
    public int team;
    public int position;

    WatchFortPlayerSelectTeam(String userId, String avatarUrl, int team, int position) {
        this.player = new SelectTeamPlayer(userId, avatarUrl);
        this.team = team;
        this.position = position;
    }
}
