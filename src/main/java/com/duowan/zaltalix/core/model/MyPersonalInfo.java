/*
 * A mutable bean, filled through setters and passed between components as a Parcel. writeToParcel
 * writes the five fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. Adding a field means changing both in step.
 */
package com.duowan.zaltalix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as the in-game overlay shows them: box id, nickname, avatar and the player
 * name used inside the game, and whether a VIP has run out. Parcelable, as the float service hands
 * it to the overlay.
 */
public class MyPersonalInfo implements Parcelable {
    private long userId;
    private String nickName;
    private String avatarUrl;
    private String playerName;
    /**
     * Defaults to true, so a user whose VIP state was never set counts as expired.
     */
    private boolean vipIsExpire = true;

    public MyPersonalInfo() {
    }

    protected MyPersonalInfo(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        avatarUrl = in.readString();
        playerName = in.readString();
        // The boolean travels as an int: 1 for true and 0 for false; any nonzero value reads as
        // true.
        vipIsExpire = in.readInt() != 0;
    }

    public static final Creator<MyPersonalInfo> CREATOR = new Creator<MyPersonalInfo>() {
        @Override
        public MyPersonalInfo createFromParcel(Parcel in) {
            return new MyPersonalInfo(in);
        }

        @Override
        public MyPersonalInfo[] newArray(int size) {
            return new MyPersonalInfo[size];
        }
    };

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setVipIsExpire(boolean vipIsExpire) {
        this.vipIsExpire = vipIsExpire;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean isVipIsExpire() {
        return vipIsExpire;
    }

    @Override
    public int describeContents() {
        // 0: the written content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the Parcel constructor's reads; a mismatch shifts
        // every later value.
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeString(playerName);
        dest.writeInt(vipIsExpire ? 1 : 0);
    }
}
