/*
 * Tribe creation limits: leftDay starts at -1, alongside maximum and current creation counts.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetCreateTribeInfoRsp extends BaseRsp {

    public int leftDay = -1;
    public int maxCreateNum;
    public int createdNum;

}
