/*
 * One ranking entry: player identity fields plus score, rank and skill.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class TntRankInfo {
    public int boxId;
    public int score;
    public int vipType;
    public int rank;
    public String avatarUrl;
    public String nickName;
    public String skill;
}
