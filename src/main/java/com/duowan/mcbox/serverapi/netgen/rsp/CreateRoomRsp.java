/*
 * Room creation response: game id, UDP address and port, reportedTimes as text, and a like count
 * and rank.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class CreateRoomRsp extends BaseRsp {
    public int gameId = 0;
    public String udpIp = "";
    public int udpPort = 0;
    public String reportedTimes;
    public int like = 0;
    public String likeRank = "";
}
