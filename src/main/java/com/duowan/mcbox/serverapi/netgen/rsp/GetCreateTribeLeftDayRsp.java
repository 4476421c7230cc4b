/*
 * Response with a leftDay count that stays -1 unless something assigns it.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetCreateTribeLeftDayRsp extends BaseRsp {
    public int leftDay = -1;
}
