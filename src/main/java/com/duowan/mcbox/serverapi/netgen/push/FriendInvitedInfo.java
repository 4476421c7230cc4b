/*
 * Push payload pairing a GameInfo with the name of a player.
 */
package com.duowan.mcbox.serverapi.netgen.push;

import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;

public class FriendInvitedInfo {
    public GameInfo game;
    public String playerName;
}
