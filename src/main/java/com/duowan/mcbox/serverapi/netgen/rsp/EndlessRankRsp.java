/*
 * Response listing EndlessRankData entries, each holding a rank, a long cost and the
 * EndlessRankInfo players in _players; lint's missing-CREATOR warning is suppressed.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.EndlessRankInfo;

import java.util.List;

@SuppressLint("ParcelCreator")
public class EndlessRankRsp extends BaseRsp {

    public List<EndlessRankData> data;

    public static class EndlessRankData {
        public int rank;
        public long cost;
        public List<EndlessRankInfo> _players;
    }
}
