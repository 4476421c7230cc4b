/*
 * Holds one player's id, client id, names, role name, owner flag and score. The role name, owner
 * flag, score and client id can change after construction.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class LFPlayerInfo {
    private int playerId;
    private String clientId;
    /**
     * Defaults to an empty string, so getRoleName returns null only after setRoleName(null).
     */
    private String roleName = "";
    private String nickName;
    private String name;
    private boolean isOwner;
    private int score;

    public LFPlayerInfo(int playerId, String clientId, String nickName, String name) {
        this.playerId = playerId;
        this.clientId = clientId;
        this.nickName = nickName;
        this.name = name;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Equality depends only on clientId, so List.contains and remove match players by client id.
     * An instance whose clientId is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof LFPlayerInfo && clientId != null) {
            LFPlayerInfo playerInfo = (LFPlayerInfo)obj;
            return clientId.equals(playerInfo.clientId);
        } else {
            return false;
        }
    }
}
