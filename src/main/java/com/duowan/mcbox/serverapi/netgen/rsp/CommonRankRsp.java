/*
 * Response whose data holds one rank and boxId pair, null until filled.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class CommonRankRsp extends BaseRsp {


   public CommonRankInfo data;
    public static class CommonRankInfo{
        public int rank;
        public int boxId;
    }
}
