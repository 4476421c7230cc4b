/*
 * Describes one friend both as a Realm-stored record and as an Android Parcelable. Realm persists
 * only the fields without @Ignore: boxId, relationId, nickName, avatarUrl, sex, relation, remark
 * and roomOwner. The rest, such as game, check and the vip fields, live only in memory.
 * writeToParcel and the Parcel constructor carry all seventeen fields in one shared order, and
 * updateInfo and updateBaseInfo copy a newer FriendInfo's values onto an existing one.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;

public class FriendInfo extends RealmObject implements Parcelable {

    private int boxId;
    private int relationId;
    private String nickName;
    private String avatarUrl;
    /**
     * relation starts at 1, which isMyFriend treats as a friend, so a freshly built instance
     * counts as one until the value is changed.
     */
    private int sex = 1;
    private int relation = 1;
    private String remark = "";
    @Ignore
    private int game = -1;
    @Ignore
    private boolean check = false;
    private int roomOwner;
    @Ignore
    private Date updateAt;
    @Ignore
    private long lastUpdateInfoTime = 0;//缓存friend信息
    @Ignore
    private String createdAt;//关注时间

    /**
     * vip相关参数
     */
    @Ignore
    private boolean vipIsExpire = true;
    @Ignore
    private String vipExpireDate = "";
    @Ignore
    private int vipLevel = 0;
    @Ignore
    private int vipType = 0;

    public FriendInfo() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Moving or adding a field on
     * one side only shifts every later read onto the wrong value.
     */
    protected FriendInfo(Parcel in) {
        this.boxId = in.readInt();
        this.relationId = in.readInt();
        this.nickName = in.readString();
        this.avatarUrl = in.readString();
        this.sex = in.readInt();
        this.relation = in.readInt();
        this.remark = in.readString();
        this.game = in.readInt();
        this.check = in.readByte() != 0;
        this.roomOwner = in.readInt();
        long tempUpdateAt = in.readLong();
        // -1 is the marker that writeToParcel uses for a null updateAt, so it reads back as null.
        // Any other value becomes a Date, and a Date of exactly -1 ms also reads back as null.
        this.updateAt = tempUpdateAt == -1 ? null : new Date(tempUpdateAt);
        this.lastUpdateInfoTime = in.readLong();
        this.createdAt = in.readString();
        this.vipIsExpire = in.readByte() != 0;
        this.vipExpireDate = in.readString();
        this.vipLevel = in.readInt();
        this.vipType = in.readInt();
    }

    /**
     * Copies every field from friendInfo except updateAt and lastUpdateInfoTime, which keep this
     * instance's values. Null strings are copied as null.
     */
    public void updateInfo(FriendInfo friendInfo) {
        this.setAvatarUrl(friendInfo.getAvatarUrl());
        this.setBoxId(friendInfo.getBoxId());
        this.setGame(friendInfo.getGame());
        this.setNickName(friendInfo.getNickName());
        this.setRelation(friendInfo.getRelation());
        this.setRelationId(friendInfo.getRelationId());
        this.setSex(friendInfo.getSex());
        this.setRemark(friendInfo.getRemark());
        this.setCheck(friendInfo.isCheck());
        this.setRoomOwner(friendInfo.getRoomOwner());
        this.setCreatedAt(friendInfo.getCreatedAt());
        this.setVipIsExpire(friendInfo.isVipIsExpire());
        this.setVipExpireDate(friendInfo.getVipExpireDate());
        this.setVipLevel(friendInfo.getVipLevel());
        this.setVipType(friendInfo.getVipType());
    }

    public boolean isMyFriend() {
        return getRelation() == 1;
    }

    @Override
    public String toString() {
        // Reads the @Ignore fields directly and the persisted ones through their getters, as
        // writeToParcel does.
        return "FriendInfo{" +
                "boxId=" + getBoxId() +
                ", relationId=" + getRelationId() +
                ", nickName='" + getNickName() + '\'' +
                ", avatarUrl='" + getAvatarUrl() + '\'' +
                ", sex=" + getSex() +
                ", relation=" + getRelation() +
                ", remark='" + getRemark() + '\'' +
                ", game=" + game +
                ", check=" + check +
                ", roomOwner=" + getRoomOwner() +
                ", updateAt=" + updateAt +
                ", lastUpdateInfoTime=" + lastUpdateInfoTime +
                ", createdAt='" + createdAt + '\'' +
                ", vipIsExpire=" + vipIsExpire +
                ", vipExpireDate=" + vipExpireDate +
                ", vipLevel=" + vipLevel +
                ", vipType=" + vipType +
                '}';
    }

    public int getBoxId() {
        return boxId;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getRoomOwner() {
        return roomOwner;
    }

    public void setRoomOwner(int roomOwner) {
        this.roomOwner = roomOwner;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public long getLastUpdateInfoTime() {
        return lastUpdateInfoTime;
    }

    public void setLastUpdateInfoTime(long lastUpdateInfoTime) {
        this.lastUpdateInfoTime = lastUpdateInfoTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns the same field as isVipIsExpire().
     */
    public boolean vipIsExpire() {
        return vipIsExpire;
    }

    public void setVipIsExpire(boolean vipIsExpire) {
        this.vipIsExpire = vipIsExpire;
    }

    public boolean isVipIsExpire() {
        return vipIsExpire;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /**
     * Copies nickName, avatarUrl and sex unconditionally. boxId, relation, the vip data and the
     * remaining fields stay as they are.
     */
    public void updateBaseInfo(FriendInfo friendInfo) {
        setNickName(friendInfo.getNickName());
        setAvatarUrl(friendInfo.getAvatarUrl());
        setSex(friendInfo.getSex());
        String remark = friendInfo.getRemark();
        // The remark is replaced only when it is not empty. Otherwise the current remark is kept.
        if (StringUtils.isNotEmpty(remark)) {
            setRemark(remark);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Persisted fields are read through their getters, which Realm's generated proxy overrides
        // for managed objects, while @Ignore fields are read directly. The write order here must
        // match the Parcel constructor.
        dest.writeInt(this.getBoxId());
        dest.writeInt(this.getRelationId());
        dest.writeString(this.getNickName());
        dest.writeString(this.getAvatarUrl());
        dest.writeInt(this.getSex());
        dest.writeInt(this.getRelation());
        dest.writeString(this.getRemark());
        dest.writeInt(this.game);
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeInt(this.getRoomOwner());
        dest.writeLong(updateAt != null ? updateAt.getTime() : -1);
        dest.writeLong(this.lastUpdateInfoTime);
        dest.writeString(this.createdAt);
        dest.writeByte(this.vipIsExpire ? (byte) 1 : (byte) 0);
        dest.writeString(this.vipExpireDate);
        dest.writeInt(this.vipLevel);
        dest.writeInt(this.vipType);
    }

    public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel source) {
            return new FriendInfo(source);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };
}
