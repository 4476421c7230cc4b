/*
 * Describes a player's team choice, made up of a client id, a team number, a seat position and an
 * avatar URL, with identity resting only on the client id.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SelectTeamMsg
{
    public String clientId;
    public int    team;
    public int    position;
    public String avatarUrl;

    /**
     * Builds an empty entry with a null client id; PlayerTeamMsg uses these to mark free seats.
     */
    public SelectTeamMsg()
    {

    }

    public SelectTeamMsg( String clientId)
    {
        this.clientId = clientId;
    }

    public SelectTeamMsg( String clientId, int team, int position, String avatarUrl)
    {
        this.clientId = clientId;
        this.team = team;
        this.position = position;
        this.avatarUrl = avatarUrl;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SelectTeamMsg that = (SelectTeamMsg) o;

        // Only client ids are compared, so team, position and avatar are ignored, and two
        // placeholders with null ids count as equal because StringUtils.equals treats two nulls as
        // equal.
        return org.apache.commons.lang3.StringUtils.equals(clientId, that.clientId);

    }

    @Override
    public int hashCode()
    {
        // The hash uses only the client id to agree with equals; a null id gives 0.
        return clientId != null ? clientId.hashCode() : 0;
    }


}
