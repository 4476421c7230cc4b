/*
 * One class serves both queries: a multi-game reply fills `games`, and a single-game reply fills
 * `game`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;

import java.util.List;

//单个和多个游戏数据的返回对象
public class QueryGameRsp extends BaseRsp {


    public List<GameInfo> games;
    public GameInfo game;
}
