/*
 * One player's ranking entry, holding identity, win and match counts, and rank.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GameRank {
    public int boxId;
    public String nickName;
    public String avatarUrl;
    public int win;
    public int matches;
    public int rank;
}
