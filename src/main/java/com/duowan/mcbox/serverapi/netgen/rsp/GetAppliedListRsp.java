/*
 * Applicant list response parcelled as code and then a ProposerInfo list; desc is not written.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mcbox.serverapi.netgen.bean.ProposerInfo;

import java.util.ArrayList;
import java.util.List;

public class GetAppliedListRsp extends BaseRsp implements Parcelable {

    public List<ProposerInfo> data = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeList(this.data);
    }

    /**
     * readList appends to the list created by the field initializer, so data starts empty and ends
     * up holding only the parcel's elements; desc keeps its default.
     */
    protected GetAppliedListRsp(Parcel in) {
        this.code = in.readInt();
        in.readList(this.data, this.getClass().getClassLoader());
    }

    public static final Creator<GetAppliedListRsp> CREATOR = new Creator<GetAppliedListRsp>() {
        @Override
        public GetAppliedListRsp createFromParcel(Parcel in) {
            return new GetAppliedListRsp(in);
        }

        @Override
        public GetAppliedListRsp[] newArray(int size) {
            return new GetAppliedListRsp[size];
        }
    };
}
