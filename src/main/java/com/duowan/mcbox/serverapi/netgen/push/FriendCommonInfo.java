/*
 * Push payload of three int ids: roomOwner, gameId and friendId.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class FriendCommonInfo {
    public int roomOwner;
    public int gameId;
    public int friendId;
}
