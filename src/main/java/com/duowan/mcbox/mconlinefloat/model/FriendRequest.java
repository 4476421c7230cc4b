/*
 * Holds one friend request's sender relation id and player name and the answer state; the id the
 * answer is sent under is the same relation id, so getRequestId and getRelationId always agree.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * A friend request that reached the player in the room: who asked (relation id, player name) and
 * its state, -1 while pending, else the answer given (1 accepted, 0 refused).
 */
public class FriendRequest {
    private int relationId;
    private String playerName = "";
    /**
     * Starts at -1, so a new request counts as pending until setState records 1 or 0.
     */
    private int state = -1;

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    /** The id the answer to the request is sent under. */
    public int getRequestId() {
        return relationId;
    }

    public String getName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
