/*
 * Carries a list of TribeInfo between Android components as a Parcelable, writing it with
 * writeTypedList and reading it back through TribeInfo.CREATOR.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TribesInfo implements Parcelable {

    public TribesInfo(List<TribeInfo> resultList) {
        this.tribesInfos = resultList;
    }

    public List<TribeInfo> tribesInfos;

    public static final Creator<TribesInfo> CREATOR = new Creator<TribesInfo>() {
        @Override
        public TribesInfo createFromParcel(Parcel source) {
            return new TribesInfo(source);
        }

        @Override
        public TribesInfo[] newArray(int size) {
            return new TribesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeTypedList(this.tribesInfos);
    }

    public TribesInfo() {
    }

    /**
     * A list written as null comes back as null, since createTypedArrayList returns null for the
     * marker writeTypedList leaves for a null list.
     */
    protected TribesInfo(Parcel in) {
        this.tribesInfos = in.createTypedArrayList(TribeInfo.CREATOR);
    }

}
