/*
 * A snapshot of the hero pick. HeroSelectMgr builds a new one from its HeroSelectTeamInfo every
 * time it posts.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.hero;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** The seats of both teams in the hero pick, as the host shares them. */
@Keep
@KeepClassMembers
public class HeroSeatsEvent {
    public List<HeroSeat> stoneSeats = new ArrayList<>();
    public List<HeroSeat> witherSeats = new ArrayList<>();

    HeroSeatsEvent(HeroSelectTeamInfo info) {
        // Each entry's clientId becomes the seat's userId, and its hero name is copied now. Seat
        // order follows the order of the team lists.
        for (HeroSelectInfo p : info.stoneTeam) {
            stoneSeats.add(new HeroSeat(p.clientId, p.heroName));
        }
        for (HeroSelectInfo p : info.witherTeam) {
            witherSeats.add(new HeroSeat(p.clientId, p.heroName));
        }
    }
}
