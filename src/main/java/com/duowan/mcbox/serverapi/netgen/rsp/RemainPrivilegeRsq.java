/*
 * Reports remaining privilege uses, the next time, a message and whether the privilege is held. It
 * can be passed as a `Parcel`: the constructor and `writeToParcel` handle `code`, `desc` and then
 * the four own fields in the same order, so both must change together.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

public class RemainPrivilegeRsq extends BaseRsp implements Parcelable {

    public int remain;
    public String nextTime;
    public String msg;
    public boolean hasPrivilege;

    /**
     * Reads fields positionally, mirroring `writeToParcel`. Reordering either side misaligns every
     * later field.
     */
    protected RemainPrivilegeRsq(Parcel in) {
        code = in.readInt();
        desc = in.readString();
        remain = in.readInt();
        nextTime = in.readString();
        msg = in.readString();
        // Only the value 1 decodes as true, which matches the 1/0 written below.
        hasPrivilege = in.readInt()==1;
    }

    public static final Creator<RemainPrivilegeRsq> CREATOR = new Creator<RemainPrivilegeRsq>() {
        @Override
        public RemainPrivilegeRsq createFromParcel(Parcel in) {
            return new RemainPrivilegeRsq(in);
        }

        @Override
        public RemainPrivilegeRsq[] newArray(int size) {
            return new RemainPrivilegeRsq[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(desc);
        dest.writeInt(remain);
        dest.writeString(nextTime);
        dest.writeString(msg);
        dest.writeInt(hasPrivilege?1:0);
    }
}
