/*
 * Response body whose data field carries a list of ranking entries.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

public class GameRankRsp extends BaseRsp{

    public List<GameRank> data;

}
