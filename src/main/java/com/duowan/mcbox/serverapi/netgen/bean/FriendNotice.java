/*
 * Friend notice record that Realm can persist and Android can pass between components as a
 * Parcelable. A new instance has relation RELATION_IS_NOT_FRIEND, dealed DEAL_IS_NOT_DONE, read
 * false and every id 0, and is then filled through the setters. writeToParcel and the Parcel
 * constructor must handle the same eleven fields in the same order and with the same types,
 * because Parcel data carries no field names. CREATOR connects the two when a notice is rebuilt on
 * the receiving side.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class FriendNotice extends RealmObject implements Parcelable {
    /**
     * Values meant for relation. setRelation accepts any int and does not check it against these.
     */
    public static final int RELATION_IS_FRIEND = 1;
    public static final int RELATION_IS_NOT_FRIEND = 2;

    /**
     * Values meant for dealed, which setDealed likewise stores unchecked.
     */
    public static final int DEAL_IS_DONE = 1;
    public static final int DEAL_IS_NOT_DONE = 0;

    private int relationId = 0;

    private int friendId = 0;

    private int boxId = 0;

    private int toBoxId = 0;

    private String nickName;

    private String avatarUrl;

    private String playerName;

    private int dealed = DEAL_IS_NOT_DONE;

    private String updateAt;

    private boolean read = false;
    
    private int relation = RELATION_IS_NOT_FRIEND;

    /**
     * Realm needs a public no-argument constructor to create instances. The field initialisers
     * supply the defaults.
     */
    public FriendNotice() {
    }

    /**
     * Used only by CREATOR. It reads in exactly the order writeToParcel writes, so a field added
     * to one must be added at the same position in the other.
     */
    protected FriendNotice(Parcel in) {
        relationId = in.readInt();
        friendId = in.readInt();
        boxId = in.readInt();
        toBoxId = in.readInt();
        nickName = in.readString();
        avatarUrl = in.readString();
        playerName = in.readString();
        dealed = in.readInt();
        updateAt = in.readString();
        // read travels as a single byte. Any nonzero byte comes back as true, and writeToParcel
        // writes 1 or 0.
        read = in.readByte() != 0;
        relation = in.readInt();
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public int getBoxId() {
        return boxId;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public int getToBoxId() {
        return toBoxId;
    }

    public void setToBoxId(int toBoxId) {
        this.toBoxId = toBoxId;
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

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getDealed() {
        return dealed;
    }

    public void setDealed(int dealed) {
        this.dealed = dealed;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor: the same eleven fields in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(relationId);
        dest.writeInt(friendId);
        dest.writeInt(boxId);
        dest.writeInt(toBoxId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeString(playerName);
        dest.writeInt(dealed);
        dest.writeString(updateAt);
        dest.writeByte((byte) (read ? 1: 0));
        dest.writeInt(relation);
    }

    public static final Parcelable.Creator<FriendNotice> CREATOR = new Parcelable.Creator<FriendNotice>() {
        @Override
        public FriendNotice createFromParcel(Parcel in) {
            return new FriendNotice(in);
        }

        @Override
        public FriendNotice[] newArray(int size) {
            return new FriendNotice[size];
        }
    };
}
