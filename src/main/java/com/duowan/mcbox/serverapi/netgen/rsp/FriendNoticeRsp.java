/*
 * Friend notice response with a sync time and a FriendNotice list, parcelled on top of BaseRsp's
 * layout.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mcbox.serverapi.netgen.bean.FriendNotice;

import java.util.ArrayList;
import java.util.List;

public class FriendNoticeRsp extends BaseRsp {

    public long lastSyncTime;
    public List<FriendNotice> data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes code and desc, and then they are written a second time, so the parcel holds
        // code, desc, code, desc, lastSyncTime and the list; the constructor below reads exactly
        // that sequence.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.code);
        dest.writeString(this.desc);
        dest.writeLong(this.lastSyncTime);
        dest.writeList(this.data);
    }

    public FriendNoticeRsp() {
    }

    protected FriendNoticeRsp(Parcel in) {
        super(in);
        this.code = in.readInt();
        this.desc = in.readString();
        this.lastSyncTime = in.readLong();
        // A fresh list is created before readList fills it, with FriendNotice's class loader used
        // for the elements.
        this.data = new ArrayList<FriendNotice>();
        in.readList(this.data, FriendNotice.class.getClassLoader());
    }

    public static final Parcelable.Creator<FriendNoticeRsp> CREATOR = new Parcelable
            .Creator<FriendNoticeRsp>() {
        @Override
        public FriendNoticeRsp createFromParcel(Parcel source) {
            return new FriendNoticeRsp(source);
        }

        @Override
        public FriendNoticeRsp[] newArray(int size) {
            return new FriendNoticeRsp[size];
        }
    };
}
