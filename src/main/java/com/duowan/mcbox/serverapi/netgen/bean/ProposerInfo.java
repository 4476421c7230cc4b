/*
 * Holds a box id, relation id, nickname, player name and avatar URL as a Realm object that can
 * also be packed into an Android Parcel. The parcel writer and the Parcel constructor walk the
 * fields in one shared order through the realmGet$/realmSet$ accessors.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.ProposerInfoRealmProxyInterface;
import io.realm.RealmObject;

public class ProposerInfo extends RealmObject implements Parcelable, ProposerInfoRealmProxyInterface {
    /**
     * The string fields start as empty strings, so a freshly built instance holds no null there
     * until a setter or the Parcel constructor stores one.
     */
    public String nickName = "";
    public String playerName = "";
    public String avatarUrl = "";
    public int boxId;
    public int relationId;

    public ProposerInfo() {
    }

    @Override
    public int realmGet$boxId() {
        return boxId;
    }

    @Override
    public int realmGet$relationId() {
        return relationId;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$playerName() {
        return playerName;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public void realmSet$boxId(int boxId) {
        this.boxId = boxId;
    }

    @Override
    public void realmSet$relationId(int relationId) {
        this.relationId = relationId;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$playerName(String playerName) {
        this.playerName = playerName;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is two ints, then three strings (nickName, playerName, avatarUrl). The Parcel
        // constructor reads in exactly this order, so changing one side alone shifts every later
        // value.
        dest.writeInt(this.realmGet$boxId());
        dest.writeInt(this.realmGet$relationId());
        dest.writeString(this.realmGet$nickName());
        dest.writeString(this.realmGet$playerName());
        dest.writeString(this.realmGet$avatarUrl());
    }

    protected ProposerInfo(Parcel in) {
        this.realmSet$boxId(in.readInt());
        this.realmSet$relationId(in.readInt());
        this.realmSet$nickName(in.readString());
        this.realmSet$playerName(in.readString());
        this.realmSet$avatarUrl(in.readString());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ProposerInfo> CREATOR = new Creator<ProposerInfo>() {
        @Override
        public ProposerInfo createFromParcel(Parcel source) {
            return new ProposerInfo(source);
        }

        @Override
        public ProposerInfo[] newArray(int size) {
            return new ProposerInfo[size];
        }
    };
}
