/*
 * Push payload reporting a sid, creator name, player count, game version and status.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class DomainStatusInfo {
    public int sid;
    public String creatorName;
    public int playerNum;
    public String gameVer;
    public int gameStatus;
}
