/*
 * Realm-persisted record of one player, used as the element type of GameRoom's member list. It
 * carries its own roomId string, boxId is a long here, and isHost is an int flag that defaults to
 * 0 rather than a boolean.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import io.realm.RealmObject;

public class GameMember extends RealmObject {
    private long boxId;
    private String roomId;
    private String avatarUrl;
    private String playerName;
    private int isHost = 0;// 是否是房主

    public long getBoxId() {
        return boxId;
    }

    public void setBoxId(long boxId) {
        this.boxId = boxId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getIsHost() {
        return isHost;
    }

    public void setIsHost(int isHost) {
        this.isHost = isHost;
    }
}
