/*
 * Response carrying one count field on top of the base response fields.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class UnReceivedAchimentsRsp extends BaseRsp  {

    /** 未领取的成就数量 */
    public int count;
}
