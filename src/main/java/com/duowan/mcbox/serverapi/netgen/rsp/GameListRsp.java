/*
 * Game list response; games starts as an empty list, so it is non-null until replaced.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class GameListRsp extends BaseRsp {
    public List<GameInfo> games = new ArrayList<>();
}
