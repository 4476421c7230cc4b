/*
 * One entry of HeroSeatsEvent, built from one hero-pick entry.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.hero;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** A seat of a team in the hero pick: its player (user id) and the hero the host gave him. */
@Keep
@KeepClassMembers
public class HeroSeat {
    public String userId;
    public String heroName;
    public boolean confirmed;

    HeroSeat(String userId, String heroName) {
        this.userId = userId;
        this.heroName = heroName;
        // A seat is confirmed exactly when a hero name is set.
        this.confirmed = heroName != null;
    }
}
