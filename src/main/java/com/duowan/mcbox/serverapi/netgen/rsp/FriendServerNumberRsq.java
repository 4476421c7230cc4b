/*
 * Response with two counts, leftTotal and createdTotal.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class FriendServerNumberRsq extends BaseRsp {
    public int leftTotal;
    public int createdTotal;
}
