/*
 * Wraps an Android Uri so it can travel through Parcels and serve as the key for resource requests
 * and cache lookups. Parceling writes only the Uri, and the Parcel constructor reads it back.
 */
package com.d.cache.resource;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.toolkit.util.ParcelUtils;

/**
 * Resource uri
 */
public class ResourceUri implements Parcelable {

    protected Uri uri;

    /**
     * Leaves uri null, and with a null uri hashCode throws NullPointerException.
     */
    public ResourceUri() {

    }

    public ResourceUri(String stringUri) {
        this(Uri.parse(stringUri));
    }

    public ResourceUri(Uri uri) {
        this.uri = uri;
    }

    public ResourceUri(Parcel parcel) {
        this(ParcelUtils.readParcelable(parcel, Uri.class));
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Compares the wrapped Uri values with equals, so two instances built from the same string
     * match; a null argument gives false.
     */
    public boolean isSameUri(ResourceUri that) {
        if (that == null || !((that.getUri() != null || getUri() == null) && that.getUri().equals(getUri())))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return this.uri.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeParcelable(dest, this.uri);
    }

    /**
     * createFromParcel rebuilds an instance through the Parcel constructor, which reads the Uri
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<ResourceUri> CREATOR = new Parcelable.Creator<ResourceUri>() {
        public ResourceUri fromParcel(Parcel in) {
            return new ResourceUri(in);
        }

        public ResourceUri[] newResourceUriArray(int size) {
            return new ResourceUri[size];
        }

		@Override
		public ResourceUri createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public ResourceUri[] newArray(int size) {
			return newResourceUriArray(size);
		}
    };
}
