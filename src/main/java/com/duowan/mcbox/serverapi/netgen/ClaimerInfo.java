/*
 * Carries one claimer, made of a player name, a relation id and a nickname, across Android
 * components as a Parcelable. The only constructor reads from a Parcel, so instances come from
 * CREATOR.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

public class ClaimerInfo implements Parcelable {
    private String playerName;

    private int relationId;

    /**
     * The constructor replaces this empty default, and readString yields null when null was
     * written, so nickName can still end up null.
     */
    private String nickName = "";

    protected ClaimerInfo(Parcel in) {
        playerName = in.readString();
        relationId = in.readInt();
        nickName = in.readString();
    }

    public static final Creator<ClaimerInfo> CREATOR = new Creator<ClaimerInfo>() {
        @Override
        public ClaimerInfo createFromParcel(Parcel in) {
            return new ClaimerInfo(in);
        }

        @Override
        public ClaimerInfo[] newArray(int size) {
            return new ClaimerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, int, string, and the constructor must read the same sequence.
        dest.writeString(playerName);
        dest.writeInt(relationId);
        dest.writeString(nickName);
    }
}
