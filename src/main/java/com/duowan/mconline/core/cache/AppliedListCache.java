/*
 * Holds one shared in-memory copy of the applied list, plus a paging flag and a usage counter.
 * Callers store a fetched AppliedListInfo with setAppliedList, read it back or size it, and drop
 * single entries by box id. The counter is changed only through retain, release and reset, and it
 * never goes below zero. Nothing here is saved to storage.
 */
package com.duowan.mconline.core.cache;

import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;

import java.util.List;

public class AppliedListCache {

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static AppliedListCache instance = new AppliedListCache();

    private AppliedListInfo appliedList;

    /**
     * Counts retain calls not yet matched by release. reset forces it back to 0.
     */
    private int refCount;

    /**
     * Starts true, so the first read reports more data until a caller sets it otherwise.
     */
    private boolean hasMore;

    private AppliedListCache() {
        super();
        appliedList = null;
        refCount = 0;
        hasMore = true;
    }

    public static AppliedListCache getInstance() {
        return instance;
    }

    /**
     * Removes only the first datum whose box id matches. It does nothing when there is no list or
     * the list has no data.
     */
    public void removeByBoxId(int boxId) {
        if (appliedList == null || appliedList.getData() == null)
            return;

        for (AppliedListInfo.Datum think : appliedList.getData()) {
            if (think.getBoxId() == boxId) {
                appliedList.getData().remove(think);
                // Leaving right after the removal is needed, because stepping the for-each
                // iterator again after a structural change would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    public void setAppliedList(AppliedListInfo appliedList) {
        this.appliedList = appliedList;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public AppliedListInfo getAppliedList() {
        return appliedList;
    }

    public List<AppliedListInfo.Datum> getDataList() {
        return appliedList.getData();
    }

    public int getRefCount() {
        return refCount;
    }

    public void retain() {
        refCount++;
    }

    public void release() {
        // Floors the counter at zero: with refCount 0, release leaves it at 0 instead of going to
        // -1.
        if (refCount > 0) {
            --refCount;
        }
    }

    public void reset() {
        refCount = 0;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public int getDataSize() {
        // Gives 0 instead of failing when either the list or its data is null.
        return appliedList != null && appliedList.getData() != null ? appliedList.getData().size() : 0;
    }
}
