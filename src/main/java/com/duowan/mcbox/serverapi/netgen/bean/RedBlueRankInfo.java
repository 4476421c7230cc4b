/*
 * One ranking entry: player identity fields plus wins, rank and match count.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class RedBlueRankInfo {
	public int boxId;
	public String nickName;
	public String avatarUrl;
	public int vipType;

	public int win;
	public int rank;
	public int matches;
}
