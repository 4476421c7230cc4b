package com.duowan.mcbox.serverapi.netgen.push;

public class GameCommonInfo {
    //    游戏房间的通用动态信息
//    gameId 房间id
//    playerNum 人数
//    ping ping值
//    locked是否锁定
    public int gameId, playerNum, ping, locked;

}
