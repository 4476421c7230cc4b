/*
 * Base of the response types: a result code, 0 by default, and a desc text, empty by default,
 * parcelled as code then desc. Subclasses that chain to the Parcel constructor read these two
 * values first, so their own writeToParcel has to write them first too.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求返回 基类
 */
public class BaseRsp implements Parcelable {

    public BaseRsp() {
    }

    public BaseRsp(int returnCode, String desc) {
        this.code = returnCode;
        this.desc = desc;
    }

    public int code = 0;
    public String desc = "";

    public static final Creator<BaseRsp> CREATOR = new Creator<BaseRsp>() {
        @Override
        public BaseRsp createFromParcel(Parcel in) {
            return new BaseRsp(in);
        }

        @Override
        public BaseRsp[] newArray(int size) {
            return new BaseRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.desc);
    }

    protected BaseRsp(Parcel in) {
        this.code = in.readInt();
        this.desc = in.readString();
    }
}
