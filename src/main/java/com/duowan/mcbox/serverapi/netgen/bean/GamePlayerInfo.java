/*
 * Player entry that can be parcelled, cloned and read through IPlayerInfo. Identity is the numeric
 * id alone: equals and hashCode use only id, while isEquals compares the content fields one by
 * one. getName returns gameName rather than name, and isVip reports the inverse of vipIsExpire.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class GamePlayerInfo implements Parcelable, IPlayerInfo , Cloneable {
    public int id; //每个玩家开游戏后服务器返回的唯一id
    public String name; //玩家的boxid
    public String gameName = ""; //玩家在游戏中的角色名
    public String nickName = ""; //VIP的boxid所对应的昵称
    public String avatarUrl;
    public int appVer; //是否是新版本
    public String clientId = ""; //配对所需
    public int micStatus; //麦克风状态
    public int reportedTimes; // 用户被举报次数， 1 : 被举报过，显示白色举报按钮 2 : 举报过,显示灰色 3 : vip用户， 不可举报，不显示举报按钮
    public boolean vipIsExpire = true; //vip是否已过期 1 : 不是vip 0 : 是vip

    public GamePlayerInfo() {
    }

    /**
     * Object.clone copies the fields shallowly, so the copy shares the same String references. If
     * super.clone throws, the stack trace is printed and null is returned.
     */
    @Override
    public GamePlayerInfo clone() {
        GamePlayerInfo gamePlayerInfo = null;
        try {
            gamePlayerInfo = (GamePlayerInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return gamePlayerInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine fields, and the Parcel constructor must read them back in exactly this order.
     * vipIsExpire travels as int 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.gameName);
        dest.writeString(this.nickName);
        dest.writeInt(this.appVer);
        dest.writeString(this.clientId);
        dest.writeInt(this.micStatus );
        dest.writeInt(this.reportedTimes);
        dest.writeInt(this.vipIsExpire ? 1 : 0);
    }

    /**
     * Used by CREATOR. vipIsExpire comes back true only when the int read is exactly 1.
     */
    protected GamePlayerInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.gameName = in.readString();
        this.nickName = in.readString();
        this.appVer = in.readInt();
        this.clientId = in.readString();
        this.micStatus = in.readInt();
        this.reportedTimes = in.readInt();
        this.vipIsExpire = in.readInt() == 1;
    }

    public static final Creator<GamePlayerInfo> CREATOR = new Creator<GamePlayerInfo>() {
        @Override
        public GamePlayerInfo createFromParcel(Parcel source) {
            return new GamePlayerInfo(source);
        }

        @Override
        public GamePlayerInfo[] newArray(int size) {
            return new GamePlayerInfo[size];
        }
    };

    /**
     * Stricter than equals. Two players with the same id but different micStatus give false here
     * and true from equals. Strings are compared with StringUtils.equals, so two nulls match. The
     * argument itself must not be null, because its fields are read directly.
     */
    public boolean isEquals(GamePlayerInfo gamePlayerInfo) {
        return this.id == gamePlayerInfo.id
                && StringUtils.equals(this.name, gamePlayerInfo.name )
                && StringUtils.equals(this.gameName, gamePlayerInfo.gameName)
                && StringUtils.equals(this.nickName, gamePlayerInfo.nickName)
                && this.appVer == gamePlayerInfo.appVer
                && StringUtils.equals(this.clientId, gamePlayerInfo.clientId)
                && this.micStatus == gamePlayerInfo.micStatus
                && this.reportedTimes == gamePlayerInfo.reportedTimes
                && this.vipIsExpire == gamePlayerInfo.vipIsExpire;
    }

    /**
     * Equality rests on id only, and the getClass check keeps instances of different classes
     * unequal. hashCode returns id, which keeps hash-based collections consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GamePlayerInfo that = (GamePlayerInfo) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getClientId() {
        return this.clientId;
    }

    @Override
    public String getName() {
        // Returns gameName, not name.
        return this.gameName;
    }

    @Override
    public String getNickName() {
        return this.nickName;
    }

    @Override
    public boolean isVip() {
        // A fresh instance has vipIsExpire true, so it reports false here.
        return !vipIsExpire; //标识逻辑与远程数据库标识位逻辑相反，此处转换一下。
    }



}
