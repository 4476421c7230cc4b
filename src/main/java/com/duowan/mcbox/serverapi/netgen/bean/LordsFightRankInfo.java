/*
 * Holds one ranking row in public fields, with no methods, defaults or validation.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

/**
 * @描述 : 权力大作战排行榜后台数据对应的实体类
 */
public class LordsFightRankInfo {
    public int rank;
    public String role;
    public int score;
    public String nickName;
    public int boxId;
    public int vipType;
    public String avatarUrl;
}
