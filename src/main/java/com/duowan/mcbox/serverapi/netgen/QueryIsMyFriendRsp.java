/*
 * Carries the friend-check answer across process boundaries. The code is written first, then the
 * ids list through Parcel.writeList, and the Parcel constructor reads them back in the same order.
 * The list starts empty, so getData is never null after either constructor.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to "which of these users are my friends": the answer code and the ids that are friends.
 * Parcelable, as the float service hands it to the overlay.
 */
public class QueryIsMyFriendRsp implements Parcelable {
    private int code = 0;
    /**
     * Starts empty, so callers need no null check when no friends match.
     */
    private List<Integer> data = new ArrayList<>();

    public QueryIsMyFriendRsp() {
    }

    protected QueryIsMyFriendRsp(Parcel in) {
        code = in.readInt();
        // readList appends into the existing empty list. The Integer class loader lets each boxed
        // value be rebuilt.
        in.readList(data, Integer.class.getClassLoader());
    }

    public static final Creator<QueryIsMyFriendRsp> CREATOR = new Creator<QueryIsMyFriendRsp>() {
        @Override
        public QueryIsMyFriendRsp createFromParcel(Parcel in) {
            return new QueryIsMyFriendRsp(in);
        }

        @Override
        public QueryIsMyFriendRsp[] newArray(int size) {
            return new QueryIsMyFriendRsp[size];
        }
    };

    public int getCode() {
        return code;
    }

    /**
     * The only setter. data has none, so ids are added through the list getData returns.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public List<Integer> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        // writeList tags each element with its type, which is why the reader can use a plain class
        // loader.
        dest.writeList(data);
    }
}
