/*
 * Ranking entry holding player identity fields along with role, score and rank.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class WatchFortRankInfo {
	public int boxId;
	public String nickName;
	public String avatarUrl;
	public int vipType;

	public String role;
	public int score;
	public int rank;
}
