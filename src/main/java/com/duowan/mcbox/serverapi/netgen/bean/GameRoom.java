/*
 * Realm-persisted room record holding a roomId, game name and id, a member list and two times.
 * joinTime is a long while createTime is a String, so the two cannot be compared directly. On an
 * unmanaged instance gameMembers, a RealmList of GameMember, stays null until setGameMembers is
 * called. The accessors only pass values through.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class GameRoom extends RealmObject {
    private String roomId;
    private RealmList<GameMember> gameMembers;
    private String gameName;
    private int gameId;
    private long joinTime;
    private String createTime;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public RealmList<GameMember> getGameMembers() {
        return gameMembers;
    }

    public void setGameMembers(RealmList<GameMember> gameMembers) {
        this.gameMembers = gameMembers;
    }

}
