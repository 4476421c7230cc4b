/*
 * Stores one medal level's description, icon and point value as a Realm object. Each public getter
 * and setter goes through the matching realmGet$/realmSet$ method instead of touching the field,
 * so an override of those methods sees every read and write.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import io.realm.MedalLevelRealmProxyInterface;
import io.realm.RealmObject;

public class MedalLevel extends RealmObject implements MedalLevelRealmProxyInterface {

    private String desc;
    private String icon;
    private int point;

    public String getDesc() {
        return realmGet$desc();
    }

    public void setDesc(String desc) {
        realmSet$desc(desc);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    public int getPoint() {
        return realmGet$point();
    }

    public void setPoint(int point) {
        realmSet$point(point);
    }

    /**
     * These proxy-interface accessors are the only code here that reads or writes the three fields
     * directly.
     */
    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public int realmGet$point() {
        return point;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$point(int point) {
        this.point = point;
    }
}
