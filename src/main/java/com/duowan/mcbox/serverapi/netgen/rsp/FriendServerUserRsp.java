/*
 * Holds the members answer for a friend server as BaseRsp plus a list of members. Each member is
 * Parcelable and writes boxId, nickName and avatarUrl in that order; the Parcel constructor reads
 * them back the same way. This lets the list be handed to another screen.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The members of a friend server; Parcelable so the list can go to the member screen.
 */
public class FriendServerUserRsp extends BaseRsp {
    /**
     * Public and without an initialiser, so it is null when the JSON lacks it. It is an ArrayList
     * because Bundle and Intent accept lists of Parcelable in that type.
     */
    public ArrayList<Data> data;

    public static class Data implements Parcelable {
        public long boxId;
        public String nickName;
        public String avatarUrl;

        public Data() {
        }

        /**
         * Reads a long, then two strings, in the order writeToParcel writes them.
         */
        protected Data(Parcel in) {
            boxId = in.readLong();
            nickName = in.readString();
            avatarUrl = in.readString();
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must stay matched with the Parcel constructor, or boxId and the
            // strings would be misread.
            dest.writeLong(boxId);
            dest.writeString(nickName);
            dest.writeString(avatarUrl);
        }
    }
}
