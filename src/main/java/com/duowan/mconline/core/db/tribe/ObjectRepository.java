/*
 * Keeps each tribe's members in a static map from tribe id to an RxJava BehaviorSubject, created
 * lazily with an empty list. An instance holds only a tribe id, so all instances for one tribe
 * share one subject. Writers build a new list and push it with onNext. Observers get the latest
 * list on subscribe and each later one. Reads copy the current value, so edits to a returned list
 * don't reach the store.
 */
package com.duowan.mconline.core.db.tribe;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The members of one tribe as the app keeps them (for the process): synced from the server and
 * changed by the management screens. An instance is a session on one tribe's members; observing
 * them gives the current list and each list after a change.
 */
public class ObjectRepository {

    /**
     * The lock is held only while looking up or creating a subject, and subjects are never
     * removed.
     */
    private static final Map<Long, BehaviorSubject<List<TribeMember>>> MEMBERS = new HashMap<>();

    private final long tribeId;

    /** A change made inside executeTransaction, with this store as its "realm". */
    public interface Transaction {
        void execute(ObjectRepository realm);
    }

    private ObjectRepository(long tribeId) {
        this.tribeId = tribeId;
    }

    /**
     * All four factories do the same thing, so instances for one tribe are interchangeable.
     */
    public static ObjectRepository of(long tribeId) {
        return new ObjectRepository(tribeId);
    }

    public static ObjectRepository open(long tribeId) {
        return of(tribeId);
    }

    public static ObjectRepository forTribe(long tribeId) {
        return of(tribeId);
    }

    public static ObjectRepository forGroup(long tribeId) {
        return of(tribeId);
    }

    private static BehaviorSubject<List<TribeMember>> subject(long tribeId) {
        synchronized (MEMBERS) {
            BehaviorSubject<List<TribeMember>> subject = MEMBERS.get(tribeId);
            if (subject == null) {
                // Seeding the subject with an empty list means a new observer gets [] at once
                // instead of waiting for a first sync.
                subject = BehaviorSubject.create((List<TribeMember>) new ArrayList<TribeMember>());
                MEMBERS.put(tribeId, subject);
            }
            return subject;
        }
    }

    /** The members now (a copy). */
    public List<TribeMember> getMembers() {
        // getValue is the last list pushed; copying it keeps callers' edits out of the store.
        return new ArrayList<>(subject(tribeId).getValue());
    }

    /** Makes the tribe's members exactly these (the list the server gave). */
    public static void replaceAll(long tribeId, List<TribeMember> members) {
        // null becomes an empty list. The list is copied, so later changes to the caller's list
        // don't reach observers.
        subject(tribeId).onNext(new ArrayList<>(members == null ? new ArrayList<TribeMember>() : members));
    }

    /** The members now and after every change (each a fresh list); only TribeMember is kept. */
    @SuppressWarnings("unchecked")
    public <T> Observable<List<T>> observe(Class<T> type) {
        // map copies each emitted list for the observer. The type argument is not checked; the
        // cast only renames the element type.
        return subject(tribeId).map(members -> (List<T>) new ArrayList<>(members));
    }

    public <T> Observable<List<T>> query(Class<T> type) {
        return observe(type);
    }

    public Observable<List<TribeMember>> observeMembers() {
        return observe(TribeMember.class);
    }

    /** Once: the members whose nickname or box id holds the keyword (all for an empty one). */
    public Observable<List<TribeMember>> search(String keyword) {
        // defer takes the snapshot when the Observable is subscribed, not when search is called.
        return Observable.defer(() -> {
            List<TribeMember> found = new ArrayList<>();
            for (TribeMember member : getMembers()) {
                // The match is a plain, case-sensitive substring test. Example: keyword "12"
                // matches box id 5123 and nickname "a12".
                if (keyword == null || keyword.isEmpty() || String.valueOf(member.getBoxId()).contains(keyword)
                        || (member.getNickName() != null && member.getNickName().contains(keyword))) {
                    found.add(member);
                }
            }
            return Observable.just(found);
        });
    }

    public List<TribeMember> toMembers(Iterable<TribeMember> members) {
        List<TribeMember> list = new ArrayList<>();
        for (TribeMember member : members) {
            list.add(member);
        }
        return list;
    }

    /** Runs the change, then hands the members out again. */
    public void executeTransaction(Transaction transaction) {
        // Writes inside the transaction already push lists. This final push sends the current list
        // once more, so observers get one last emission even if the change wrote nothing.
        transaction.execute(this);
        replaceAll(tribeId, getMembers());
    }

    /** Stores the member, over the one of the same box id. */
    public void copyToRealmOrUpdate(TribeMember member) {
        // Works on a copy and pushes it whole, so observers never see a half-done change.
        List<TribeMember> members = getMembers();
        boolean found = false;
        for (int i = 0; i < members.size(); i++) {
            // Every entry with that box id is replaced; if none matches, the member is appended at
            // the end.
            if (members.get(i).getBoxId() == member.getBoxId()) {
                members.set(i, member);
                found = true;
            }
        }
        if (!found) {
            members.add(member);
        }
        subject(tribeId).onNext(members);
    }

    public void delete(TribeMember member) {
        List<TribeMember> members = getMembers();
        // The backwards walk keeps a removal from skipping the next entry, and all entries with
        // that box id are removed. Deleting a member that isn't there still pushes the unchanged
        // list.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getBoxId() == member.getBoxId()) {
                members.remove(i);
            }
        }
        subject(tribeId).onNext(members);
    }

    /**
     * Nothing is freed; the members stay in the static map after close or release.
     */
    public void close() {
    }

    public void release() {
    }
}
