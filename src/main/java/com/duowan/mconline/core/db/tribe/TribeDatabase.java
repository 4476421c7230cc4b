/*
 * Stores the user's tribes in one static LinkedHashMap keyed by tribe id, locked on the map itself
 * and shared by every instance. saveTribe, replaceAll and deleteTribe change that map. Readers get
 * single records, a one-shot Observable, or a TribeQuery over a snapshot that can sort by creation
 * time.
 */
package com.duowan.mconline.core.db.tribe;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Sort;
import rx.Observable;

/**
 * The tribes the user belongs to, as the tribe screens save them (kept for the process). An
 * instance is a session on the store: open it with getInstance, close it when done.
 */
public class TribeDatabase {

    /**
     * Insertion order is kept, so an unsorted read lists tribes in the order they were first
     * stored. Storing an existing id again keeps its place.
     */
    private static final Map<Long, TribeInfo> TRIBES = new LinkedHashMap<>();

    /** A change made inside executeTransaction, with this store as its "realm". */
    public interface Transaction {
        void execute(TribeDatabase realm);
    }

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
            // A tribe with an id already stored replaces the old record.
            TRIBES.put(tribe.getId(), tribe);
        }
        return tribe;
    }

    /** Stores the tribe, over any record of the same id. */
    public void copyToRealmOrUpdate(TribeInfo tribe) {
        saveTribe(tribe);
    }

    public void executeTransaction(Transaction transaction) {
        // The change runs at once on this instance. Nothing is rolled back if it throws, and
        // earlier writes stay.
        transaction.execute(this);
    }

    /** The stored tribe, or null when the user has none of that id. */
    public TribeInfo getTribe(long tribeId) {
        synchronized (TRIBES) {
            return TRIBES.get(tribeId);
        }
    }

    /** Emits the stored tribe once, null when there is none (a record that is not valid). */
    public Observable<TribeInfo> observeTribe(long tribeId) {
        // defer reads the store at each subscribe. With no tribe, the Observable emits a null
        // item, which subscribers must handle.
        return Observable.defer(() -> Observable.just(getTribe(tribeId)));
    }

    public void deleteTribe(long tribeId) {
        synchronized (TRIBES) {
            TRIBES.remove(tribeId);
        }
    }

    /** Makes the stored tribes exactly these (the list the server gave). */
    public void replaceAll(List<TribeInfo> tribes) {
        synchronized (TRIBES) {
            // Clearing and refilling under one lock means readers never see a half-replaced map.
            // The new order follows the list; a later duplicate id overrides the earlier record
            // but keeps the earlier position.
            TRIBES.clear();
            for (TribeInfo tribe : tribes) {
                TRIBES.put(tribe.getId(), tribe);
            }
        }
    }

    public TribeQuery queryTribes() {
        synchronized (TRIBES) {
            // The query holds a copy of the values, so sorting it leaves the store's order alone.
            return new TribeQuery(new ArrayList<>(TRIBES.values()));
        }
    }

    public List<TribeInfo> toList(List<TribeInfo> results) {
        // Returns a new list; the argument is left unchanged.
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
            // Example, ascending: creation times null, 5 and 2 sort as null, 2, 5. Descending
            // reverses the whole order, so null comes last.
            Comparator<TribeInfo> byCreation = (a, b) -> a.getCreateAt() == null ? (b.getCreateAt() == null ? 0 : -1)
                    : b.getCreateAt() == null ? 1 : a.getCreateAt().compareTo(b.getCreateAt());
            // Sorts the query's own copy in place and returns it; calling again re-sorts the same
            // list.
            Collections.sort(tribes, order == Sort.ASCENDING ? byCreation : byCreation.reversed());
            return tribes;
        }
    }
}
