// Stand-in for the RongCloud IM parcel helper (io.rong.common.ParcelUtils), which no registry
// serves: writes a possibly null parcelable and reads it back as the given class.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static <T extends Parcelable> void writeToParcel(Parcel dest, T value) {
        dest.writeParcelable(value, 0);
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
        return type.cast(in.readParcelable(type.getClassLoader()));
    }
}
