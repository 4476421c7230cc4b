/*
 * One ranking entry holding player identity fields, role, score and rank.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

/**
 * 三国服务器排行榜
 */
public class SanGuoRankInfo {

	public int boxId;
	public String nickName;
	public String avatarUrl;

	public int vipType;

	public String role;
	public int score;
	public int rank;

}
