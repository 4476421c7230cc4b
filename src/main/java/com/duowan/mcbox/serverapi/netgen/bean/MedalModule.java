package com.duowan.mcbox.serverapi.netgen.bean;

import io.realm.annotations.RealmModule;

/**
 * 申明这是一个 Realm 模块
 * 便于realm整个数据库使用
 */
@RealmModule
public class MedalModule {

}
