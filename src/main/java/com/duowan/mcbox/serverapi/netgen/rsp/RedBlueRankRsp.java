/*
 * Holds the full red-blue ranking list of `RedBlueRankInfo` entries.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.RedBlueRankInfo;

import java.util.List;

//红蓝大战
public class RedBlueRankRsp extends BaseRsp {

    public List<RedBlueRankInfo> data;
}
