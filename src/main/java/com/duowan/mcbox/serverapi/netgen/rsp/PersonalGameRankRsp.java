/*
 * Response whose data field carries a single ranking entry rather than a list.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class PersonalGameRankRsp extends BaseRsp {

    public GameRank data;

}
