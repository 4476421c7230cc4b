/*
 * One ranking row of public fields: rank, nickname, avatar URL, boxId, score, maxKill and vipType.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class AssassinRankInfo {
    public int rank;
    public String nickName;
    public String avatarUrl;
    public int boxId;
    public int score;
    public int maxKill;
    public int vipType;
}
