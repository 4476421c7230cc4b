package com.duowan.mcbox.serverapi.netgen.bean;

import io.realm.annotations.RealmModule;

/**
 * @描述 : 加入游戏相关信息对应的数据库
 */
@RealmModule
public class GameHistoryModule {
}
