/*
 * Carries a user's base profile and game data. It can be passed as a `Parcel`. `writeToParcel` and
 * the Parcel constructor mirror each other: first `code` from `BaseRsp`, then `playerData`, then
 * `baseInfo`. Any change to that sequence must be made on both sides.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.UserGameDataInfo;

public class GetUserDetailRsp extends BaseRsp implements Parcelable {

    public FriendInfo baseInfo;
    public UserGameDataInfo playerData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor below. `code` is the only base-class field
        // carried.
        dest.writeInt(this.code);
        dest.writeParcelable(this.playerData, flags);
        dest.writeParcelable(this.baseInfo, flags);
    }

    protected GetUserDetailRsp(Parcel in) {
        this.code = in.readInt();
        // Each nested `Parcelable` is read with its own class's loader so that its `CREATOR` can
        // be found.
        this.playerData = in.readParcelable(UserGameDataInfo.class.getClassLoader());
        this.baseInfo = in.readParcelable(FriendInfo.class.getClassLoader());
    }

    public static final Creator<GetUserDetailRsp> CREATOR = new Creator<GetUserDetailRsp>() {
        @Override
        public GetUserDetailRsp createFromParcel(Parcel source) {
            return new GetUserDetailRsp(source);
        }

        @Override
        public GetUserDetailRsp[] newArray(int size) {
            return new GetUserDetailRsp[size];
        }
    };
}
