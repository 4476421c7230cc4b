/*
 * One ranking row of public fields: rank, nickname, avatar URL, boxId, score, camp and vipType.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class BaseWarRankInfo {
    public int rank;
    public String nickName;
    public String avatarUrl;
    public int boxId;
    public int score;
    public String camp;
    public int vipType;
}
