/*
 * A plain record of one media-store audio file. Its identity rests on id alone, so equals and
 * hashCode ignore path, title and duration.
 */
package com.zaltalix.voicechat.activity;

/**
 * One audio file of the device's media store, as the playlist keeps it. Two items are the same
 * track when their media-store ids are equal.
 */
public class AudioItem {
    public long id;
    public String path;
    /** Length in milliseconds. */
    public long duration;
    public String title;

    @Override
    public boolean equals(Object o) {
        // A different path or title with the same id still counts as equal. This is what lets
        // contains and removeAll in the playlist match by id.
        return o instanceof AudioItem && ((AudioItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, which keeps it consistent
        // with equals.
        return (int) (id ^ (id >>> 32));
    }
}
