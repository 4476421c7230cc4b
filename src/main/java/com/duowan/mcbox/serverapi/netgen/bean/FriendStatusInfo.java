/*
 * Plain holder of three public int fields, with no behaviour.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class FriendStatusInfo {
    public int boxId;
    public int gameId;
    public int roomOwner;
}
