package com.duowan.mconline.core.db.tribe;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Sort;

/**
 * The tribes the user belongs to, as the tribe screens save them (kept for the process). An
 * instance is a session on the store: open it with getInstance, close it when done.
 */
public class TribeDatabase {

    private static final Map<Long, TribeInfo> TRIBES = new LinkedHashMap<>();

    private TribeDatabase() {
    }

    public static TribeDatabase getInstance() {
        return new TribeDatabase();
    }

    public static boolean isMember(long tribeId) {
        synchronized (TRIBES) {
            return TRIBES.containsKey(tribeId);
        }
    }

    public TribeInfo saveTribe(TribeInfo tribe) {
        synchronized (TRIBES) {
            TRIBES.put(tribe.getId(), tribe);
        }
        return tribe;
    }

    public TribeQuery queryTribes() {
        synchronized (TRIBES) {
            return new TribeQuery(new ArrayList<>(TRIBES.values()));
        }
    }

    public List<TribeInfo> toList(List<TribeInfo> results) {
        return new ArrayList<>(results);
    }

    public void close() {
    }

    /** The user's tribes, to be read in an order. */
    public static class TribeQuery {
        private final List<TribeInfo> tribes;

        TribeQuery(List<TribeInfo> tribes) {
            this.tribes = tribes;
        }

        /** Sorted by field "createAt" (creation time); tribes without one come first. */
        public List<TribeInfo> findAllSorted(String field, Sort order) {
            if (!"createAt".equals(field)) {
                throw new IllegalArgumentException("no sort on " + field);
            }
            Comparator<TribeInfo> byCreation = (a, b) -> a.getCreateAt() == null ? (b.getCreateAt() == null ? 0 : -1)
                    : b.getCreateAt() == null ? 1 : a.getCreateAt().compareTo(b.getCreateAt());
            Collections.sort(tribes, order == Sort.ASCENDING ? byCreation : byCreation.reversed());
            return tribes;
        }
    }
}
