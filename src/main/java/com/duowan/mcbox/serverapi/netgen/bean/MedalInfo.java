/*
 * Realm-persisted medal record. It mixes public fields (state, updateAble, level, type,
 * achievement), which callers read and write directly, with private fields reached through getters
 * and setters. EVENT and ACHIEVEMENT are int constants that no code here assigns to any field. lvs
 * holds the medal's levels as a RealmList of MedalLevel.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.Achievement;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * @描述 : 勋章对应的数据库
 */
public class MedalInfo extends RealmObject {

    public static final int EVENT = 1;
    public static final int ACHIEVEMENT = 2;

    public boolean state;
    public boolean updateAble;
    public int level;
    public int type;
    public Achievement achievement;
    private int id;
    private String name;
    private String desc;
    private String require;
    private RealmList<MedalLevel> lvs;

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public RealmList<MedalLevel> getLvs() {
        return lvs;
    }

    public void setLvs(RealmList<MedalLevel> lvs) {
        this.lvs = lvs;
    }
}
