/*
 * Holds one contact entry for a player. The only constructor sets all four fields, so the empty
 * default of nickName is always replaced by the argument, null included.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

/**
 * 玩家联系方式Bean
 */
public class ClaimerInfo {
    public String playerName ;//联系方式 玩家名
    public int relationId ;
    public String nickName = "";
    public int friendId;

    public ClaimerInfo(String playerName, int relationId, String nickName, int friendId) {
        this.playerName = playerName;
        this.relationId = relationId;
        this.nickName = nickName;
        this.friendId = friendId;
    }
}
