/*
 * Holds one player's running score for the assassin game: kills, deaths, the current and best kill
 * streak, gold, points, last rank and the player's info. kill and beKilled keep the two streak
 * fields in step. equals and hashCode compare every counter plus info.clientId, so two snapshots
 * are equal only when all the numbers match for the same client.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import android.support.annotation.Keep;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinPlayerStats {
    public int killed = 0;
    public int beKilled = 0;
    public int maxComboKill = 0;
    public int comboKill = 0;
    public int gold;
    public int totalPoint;
    public int lastRank;
    public GamePlayerInfo info;

    /**
     * Clears every counter but leaves info, so the same object can be reused for the same player.
     */
    public void reset() {
        killed = 0;
        beKilled = 0;
        maxComboKill = 0;
        comboKill = 0;
        gold = 0;
        lastRank = 0;
        totalPoint = 0;
    }

    public void beKilled() {
        // A death ends the current streak but keeps the best one. For example, 3 kills, a death,
        // then 2 kills leave comboKill 2, maxComboKill 3, killed 5 and beKilled 1.
        comboKill = 0;
        beKilled++;
    }

    public void kill() {
        killed++;
        comboKill++;
        // The best streak is raised as soon as the current streak passes it.
        if (comboKill > maxComboKill) {
            maxComboKill = comboKill;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. clientId is added only when info is present, so a stats
        // object without info can still be hashed.
        HashCodeBuilder builder = new HashCodeBuilder(17, 31)
                .append(killed)
                .append(beKilled)
                .append(maxComboKill)
                .append(comboKill)
                .append(gold)
                .append(totalPoint)
                .append(lastRank);
        if (info != null) {
            builder.append(info.clientId);
        }
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AssassinPlayerStats)) {
            return false;
        }
        AssassinPlayerStats punished = (AssassinPlayerStats) obj;
        return killed == punished.killed &&
                beKilled == punished.beKilled &&
                maxComboKill == punished.maxComboKill &&
                comboKill == punished.comboKill &&
                gold == punished.gold &&
                totalPoint == punished.totalPoint &&
                lastRank == punished.lastRank &&
                info.clientId.equals(punished.info.clientId);
    }
}
