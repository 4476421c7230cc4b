/*
 * Identifies a team-selection player by clientId with an optional avatar URL; equality and
 * hashCode use clientId only, so two instances with different avatars are equal.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.team;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SelectTeamPlayer {
    public String clientId;
    public String avatarUrl;

    SelectTeamPlayer(String userId) {
        this.clientId = userId;
    }

    SelectTeamPlayer(String userId, String avatarUrl) {
        this.clientId = userId;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectTeamPlayer that = (SelectTeamPlayer) o;
        // clientId is dereferenced directly, so an instance built with a null id throws
        // NullPointerException from equals and hashCode.
        return clientId.equals(that.clientId);
    }

    @Override
    public int hashCode() {
        return clientId.hashCode();
    }
}
