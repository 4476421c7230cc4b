/*
 * Holds one announcement (id, target page, title, text) and carries it between components as a
 * Parcelable. writeToParcel writes id, pageIndex, title and content in that order, and the Parcel
 * constructor reads them back in the same order. Its fields have no setters, so it can change only
 * through the public constructor or a parcel.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A system announcement for one page of the app (pageIndex: 5 the game hub): its id, title and
 * text.
 */
public class SysAnnouncementInfo implements Parcelable {
    private int id;
    private int pageIndex;
    private String title;
    private String content;

    /**
     * Fields have no setters, so this constructor is the only way to set them outside a parcel.
     */
    public SysAnnouncementInfo(int id, int pageIndex, String title, String content) {
        this.id = id;
        this.pageIndex = pageIndex;
        this.title = title;
        this.content = content;
    }

    /**
     * Reads in the order writeToParcel writes: two ints, then two strings.
     */
    protected SysAnnouncementInfo(Parcel in) {
        id = in.readInt();
        pageIndex = in.readInt();
        title = in.readString();
        content = in.readString();
    }

    public int getId() {
        return id;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the Parcel constructor would swap fields, for
        // example id with pageIndex.
        dest.writeInt(id);
        dest.writeInt(pageIndex);
        dest.writeString(title);
        dest.writeString(content);
    }

    /**
     * Android looks up CREATOR by name when it unparcels, so it must keep this name and stay
     * static.
     */
    public static final Creator<SysAnnouncementInfo> CREATOR = new Creator<SysAnnouncementInfo>() {
        @Override
        public SysAnnouncementInfo createFromParcel(Parcel in) {
            return new SysAnnouncementInfo(in);
        }

        @Override
        public SysAnnouncementInfo[] newArray(int size) {
            return new SysAnnouncementInfo[size];
        }
    };
}
