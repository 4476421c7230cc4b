/*
 * Holds the fields of one server application, plus a list of BaseObjectInfo entries, in one shared
 * instance. getInstance creates that instance lazily. release clears the list and drops the
 * reference, so the next getInstance call builds a fresh one with all fields at their initial
 * values. The list helpers add, remove and sort entries by getId.
 */
package com.duowan.zaltalix.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplyServerInfoManager {

    public int applyId = 0;
    public int serverId = 0;
    public String token = "";
    public String name = "";
    public String snapshots = "";
    public String host = "";
    public int port = -1;
    public int maxPlayer = -1;
    public String gameVer = "";
    public String description = "";
    public String tagIds = "";
    public String onlineTime = "";
    public int platform = -1;
    public int authType = -1;
    public int oneKeyJoin = -1;
    public int showIpPort = -1;
    public int autoActive = -1;
    public String author = "";
    public String contract = "";
    public String qq = "";
    public int specialway = 0;

    /**
     * This is the same list that getFileList returns, not a copy, so callers can mutate it
     * directly.
     */
    public List<BaseObjectInfo> file = new ArrayList<>();

    public List<BaseObjectInfo> getFileList() {
        return file;
    }

    /**
     * Sorts ascending by getId. Collections.sort is stable, so entries with equal ids keep their
     * insertion order.
     */
    public void sortId() {
        Collections.sort(file, (o1, o2) -> {
            int x = o1.getId();
            int y = o2.getId();
            return (x == y) ? 0 : ((x < y) ? -1 : 1);
        });
    }

    public void saveFileName(BaseObjectInfo fileName) {
        file.add(fileName);
    }

    /**
     * Removes every entry whose getId equals index, not the entry at that position. Walking
     * backwards keeps the indices of unchecked entries valid after each remove. For example, ids
     * [3,5,3] with index 3 remove position 2, then position 0, leaving [5].
     */
    public void removeExitImageUrl(int index) {
        for (int i = file.size() - 1; i >= 0; i--) {
            BaseObjectInfo item = file.get(i);
            if(item.getId() == index) {
                file.remove(i);
            }
        }
    }
    private static ApplyServerInfoManager ourInstance = null;

    /**
     * Builds the instance on the first call and returns that same object until release or
     * setOurInstance replaces it.
     */
    public static ApplyServerInfoManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new ApplyServerInfoManager();
        }
        return ourInstance;
    }
    private ApplyServerInfoManager() {
    }

    /**
     * Clears the list before dropping the reference, so anyone still holding the old instance sees
     * an empty list. Its other fields keep their values.
     */
    public void release() {
        file.clear();
        ourInstance = null;
    }

    /**
     * Unlike getInstance, this never creates an instance, so it returns null before the first
     * getInstance call or after release.
     */
    public static ApplyServerInfoManager getOurInstance() {
        return ourInstance;
    }

    public static void setOurInstance(ApplyServerInfoManager ourInstance) {
        ApplyServerInfoManager.ourInstance = ourInstance;
    }
}
