/*
 * Holds a pushed invite: the inviting player's name and the GameInfo it refers to.
 * FriendInvitedCallback forwards it unchanged to NetLogicApi.dispatchInvite.
 */
package com.duowan.mcbox.serverapi.netgen;

import com.google.gson.annotations.Expose;

public class FriendInvitedPushInfo {

    @Expose
    private String playerName;

    @Expose
    private GameInfo game;

    public GameInfo getGame() {
        return game;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setGame(GameInfo game) {
        this.game = game;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    @Override
    public String toString() {
        // Relies on GameInfo.toString for the nested game; a null game prints as "null".
        return "FriendInvitedPushInfo{" +
                "playerName='" + playerName + '\'' +
                ", game=" + game +
                '}';
    }
}
