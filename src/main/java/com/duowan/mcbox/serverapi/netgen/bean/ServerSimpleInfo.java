/*
 * Short server entry whose equality, hash code and text form depend on its id alone.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import java.util.List;

public class ServerSimpleInfo {
    public int id;
    public String name;
    public String snapshots;
    public float score;
    public String host;
    public int port;
    public List<Integer> tagIds;
    public int certified = 0;
    public int online;
    public int curPlayerCnt;
    public int maxPlayerCnt;
    public int status;
    public String gameVer;

    /**
     * Only status 1 counts as active; any other value, including the default 0, does not.
     */
    public boolean isServerActive() {
        return status == 1;
    }

    public boolean isOnline() {
        return online == 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal whenever their ids match, even if every other field differs, so
        // hash sets and list lookups treat both as one server.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ServerSimpleInfo other = (ServerSimpleInfo) obj;
        return this.id == other.id;
    }

    @Override
    public String toString() {
        return "ServerSimpleInfo{" +
                "id=" + id +
                '}';
    }

    @Override
    public int hashCode() {
        return id;
    }
}
