/*
 * One ranking row of public fields: uid, nickname, avatar URL, hero and vipType.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class EndlessRankInfo {
    public int uid;
    public String nickName;
    public String avatarUrl;
    public String hero;
    public int vipType;
}
