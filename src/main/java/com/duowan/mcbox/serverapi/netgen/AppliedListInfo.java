/*
 * Holds a result code and a list of pending applications, and moves them between Android
 * components as a Parcelable. Each Datum carries two ids and three display strings. The outer
 * object writes its code and then the list, and each Datum writes its own five fields. Both
 * constructors read back in exactly the write order. The @Expose marks let a Gson instance
 * configured to honour them map the same fields from JSON.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppliedListInfo implements Parcelable {

    @Expose
    private int code;

    @Expose
    private List<Datum> data = new ArrayList<>();

    protected AppliedListInfo(Parcel in) {
        code = in.readInt();
        // readList appends into the existing list and resolves each Datum through this class's
        // loader. A null list written by writeList comes back as this empty list, not as null.
        in.readList(data, getClass().getClassLoader());
    }

    public static final Creator<AppliedListInfo> CREATOR = new Creator<AppliedListInfo>() {
        @Override
        public AppliedListInfo createFromParcel(Parcel in) {
            return new AppliedListInfo(in);
        }

        @Override
        public AppliedListInfo[] newArray(int size) {
            return new AppliedListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        // writeList stores each Datum with its class name, which readList needs to find
        // Datum.CREATOR.
        dest.writeList(data);
    }

    @Override
    public String toString() {
        // When data is null, Arrays.toString(null) prints "null" instead of throwing.
        return "AppliedListInfo{" + "code=" + code + ", data=" + Arrays.toString(data != null ? data.toArray() : null) + '}';
    }

    public static class Datum implements Parcelable {

        @Expose
        private int boxId;

        @Expose
        private int relationId;

        @Expose
        private String nickName;

        @Expose
        private String playerName;

        @Expose
        private String avatarUrl;

        /**
         * Reads the two ints, then the three strings, matching writeToParcel; changing either
         * order alone shifts every later field.
         */
        protected Datum(Parcel in) {
            boxId = in.readInt();
            relationId = in.readInt();
            nickName = in.readString();
            playerName = in.readString();
            avatarUrl = in.readString();
        }

        public static final Creator<Datum> CREATOR = new Creator<Datum>() {
            @Override
            public Datum createFromParcel(Parcel in) {
                return new Datum(in);
            }

            @Override
            public Datum[] newArray(int size) {
                return new Datum[size];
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

        public String getNickName() {
            return nickName;
        }

        public String getPlayerName() {
            return playerName;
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

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPlayerName(String playerName) {
            this.playerName = playerName;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A new field must be added at the same position here and in the Parcel constructor.
            dest.writeInt(boxId);
            dest.writeInt(relationId);
            dest.writeString(nickName);
            dest.writeString(playerName);
            dest.writeString(avatarUrl);
        }

        @Override
        public String toString() {
            return "Datum{" +
                    "boxId=" + boxId +
                    ", relationId=" + relationId +
                    ", nickName='" + nickName + '\'' +
                    ", playerName='" + playerName + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    '}';
        }
    }
}
