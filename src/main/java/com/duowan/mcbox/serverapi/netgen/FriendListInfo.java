/*
 * Holds a result code and a list of friends, and moves them as a Parcelable. Each FriendInfoEntity
 * carries a relation id, a box id, a nickname, an avatar URL and an int game field. Unlike a list
 * read with readList, the friends are written as a typed list, so no class names go into the
 * parcel and the reader names FriendInfoEntity.CREATOR itself. Both classes offer public no-arg
 * constructors for building instances by hand.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FriendListInfo implements Parcelable {

    private int code;
    /**
     * There is no default, so data is null until it is set or read.
     */
    private List<FriendInfoEntity> data;

    public FriendListInfo() {}

    protected FriendListInfo(Parcel in) {
        code = in.readInt();
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // survives the round trip as null.
        data = in.createTypedArrayList(FriendInfoEntity.CREATOR);
    }

    public static final Creator<FriendListInfo> CREATOR = new Creator<FriendListInfo>() {
        @Override
        public FriendListInfo createFromParcel(Parcel in) {
            return new FriendListInfo(in);
        }

        @Override
        public FriendListInfo[] newArray(int size) {
            return new FriendListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public List<FriendInfoEntity> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<FriendInfoEntity> data) {
        this.data = data;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        // Writes the size, then for each entry a presence marker followed by its fields; null
        // entries are kept as markers and read back as null.
        dest.writeTypedList(data);
    }

    public static class FriendInfoEntity implements Parcelable {

        private int relationId;
        private int boxId;
        private String nickName;
        private String avatarUrl;
        /**
         * game is a plain int here, not a GameInfo.
         */
        private int game;

        public FriendInfoEntity() {}

        /**
         * The field order int, int, string, string, int must match writeToParcel below; a mismatch
         * silently shifts values between fields.
         */
        protected FriendInfoEntity(Parcel in) {
            relationId = in.readInt();
            boxId = in.readInt();
            nickName = in.readString();
            avatarUrl = in.readString();
            game = in.readInt();
        }

        public static final Creator<FriendInfoEntity> CREATOR = new Creator<FriendInfoEntity>() {
            @Override
            public FriendInfoEntity createFromParcel(Parcel in) {
                return new FriendInfoEntity(in);
            }

            @Override
            public FriendInfoEntity[] newArray(int size) {
                return new FriendInfoEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getBoxId() {
            return boxId;
        }

        public int getGame() {
            return game;
        }

        public String getNickName() {
            return nickName;
        }

        public int getRelationId() {
            return relationId;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setBoxId(int boxId) {
            this.boxId = boxId;
        }

        public void setGame(int game) {
            this.game = game;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(relationId);
            dest.writeInt(boxId);
            dest.writeString(nickName);
            dest.writeString(avatarUrl);
            dest.writeInt(game);
        }

        @Override
        public String toString() {
            // Logs under the label DataEntity, not the class name, which matters when searching
            // logs.
            return "DataEntity{" +
                    "relationId=" + relationId +
                    ", boxId=" + boxId +
                    ", nickName='" + nickName + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    ", game=" + game +
                    '}';
        }
    }

    @Override
    public String toString() {
        // data prints through List.toString, which calls each entry's toString.
        return "FriendListInfo{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
