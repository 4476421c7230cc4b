/*
 * Plain holder of a room player's identity, avatar, app version, report count and two separate
 * sets of role flags, one set for each panel that fills it.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * A player of the room as the newer panels show them. The player list page (PlayerListLayer,
 * PlayerAdapter) marks roles in isOwner, isSelf, isFriend, vipIsExpire; the theme room's list in
 * host, self, friend, vipExpire.
 */
public class PlayerItem {
    public int id;
    public String gameName = "";
    public String nickName = "";
    public String avatarUrl;
    public int appVer;
    public String clientId = "";
    public int reportedTimes;

    public boolean isOwner;
    public boolean isSelf;
    public boolean isFriend;
    /**
     * vipIsExpire and vipExpire both start true, so a player counts as non-VIP until a panel
     * clears its flag.
     */
    public boolean vipIsExpire = true;

    public boolean host;
    public boolean self;
    public boolean friend;
    public boolean vipExpire = true;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Derived from vipExpire only; vipIsExpire, from the other flag set, has no effect here.
     */
    public boolean isVip() {
        return !vipExpire;
    }
}
