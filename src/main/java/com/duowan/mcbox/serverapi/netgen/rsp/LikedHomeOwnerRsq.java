/*
 * Carries a like count and a rank string, with defaults of 0 and empty.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class LikedHomeOwnerRsq extends BaseRsp{
    public int like = 0;

    public String rank = "";
}
