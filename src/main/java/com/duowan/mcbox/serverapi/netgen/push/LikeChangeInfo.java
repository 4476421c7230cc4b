/*
 * Push payload for a like change; the numbers start at 0 and rank starts as an empty string.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class LikeChangeInfo {
    public int playerId = 0;
    public int likeType = 0;
    public int like = 0;
    public String rank = "";
}
