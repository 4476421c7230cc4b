/*
 * One ranking entry: player identity fields plus role, score and rank.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class WarVocationRankInfo {
	public int boxId;
	public int score;
	public String nickName;
	public String avatarUrl;
	public int vipType;
	public String role;
	public int rank;
}
