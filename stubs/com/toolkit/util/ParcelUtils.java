/*
 * Stand-in for com.toolkit.util.ParcelUtils of the maker's in-house toolkit (no registry serves
 * it), written from its caller com/d/cache/resource/ResourceUri: writes a possibly null Parcelable
 * and reads it back as the given class.
 */
package com.toolkit.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeParcelable(Parcel dest, Parcelable value) {
        dest.writeParcelable(value, 0);
    }

    public static <T extends Parcelable> T readParcelable(Parcel in, Class<T> type) {
        return type.cast(in.readParcelable(type.getClassLoader()));
    }
}
