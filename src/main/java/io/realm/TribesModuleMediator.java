package io.realm;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;

import io.realm.annotations.RealmModule;
import io.realm.internal.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Mediator for a module holding the single model class {@link TribeInfo}. Every operation is
 * handed on to that class's proxy, and any other class is rejected.
 */
@RealmModule
class TribesModuleMediator extends io.realm.internal.k {

    /**
     * Only TribeInfo is listed; the unmodifiable wrapper keeps this returned set from being
     * changed by any caller.
     */
    private static final Set<Class<? extends ad>> modelClasses;
    static {
        Set<Class<? extends ad>> modelClassSet = new HashSet<Class<? extends ad>>();
        modelClassSet.add(TribeInfo.class);
        modelClasses = Collections.unmodifiableSet(modelClassSet);
    }

    @Override
    public Table a(Class<? extends ad> clazz, io.realm.internal.e_2 schema) {
        // The check comes before dispatch, so a foreign class fails here instead of reaching the
        // TribeInfo branch.
        b(clazz);

        if (clazz.equals(TribeInfo.class)) {
            return ak.a(schema);
        }
        throw c(clazz);
    }

    @Override
    public io.realm.internal.b_2 b(Class<? extends ad> clazz,
            io.realm.internal.e_2 schema) {
        b(clazz);
        if (clazz.equals(TribeInfo.class)) {
            return ak.b(schema);
        }
        throw c(clazz);
    }

    @Override
    public String a(Class<? extends ad> clazz) {
        b(clazz);
        if (clazz.equals(TribeInfo.class)) {
            return ak.a();
        }
        throw c(clazz);
    }

    @Override
    public <E extends ad> E a(Class<E> clazz, io.realm.internal.b_2 columnInfo) {
        b(clazz);
        if (clazz.equals(TribeInfo.class)) {
            // The new proxy is returned through clazz.cast, which cannot fail because clazz was
            // just shown equal to TribeInfo.
            return clazz.cast(new ak(columnInfo));
        }
        throw c(clazz);
    }

    @Override
    public Set<Class<? extends ad>> a() {
        return modelClasses;
    }

    /**
     * Reading the class from a proxy's own type would never match TribeInfo, so the superclass is
     * taken for proxies.
     */
    @Override
    public <E extends ad> E a(x realm, E obj, boolean update,
                    Map<ad, io.realm.internal.j> cache) {
        // obj is either a proxy, whose superclass is the model class, or the model class itself
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof io.realm.internal.j)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        if (clazz.equals(TribeInfo.class)) {
            return clazz.cast(ak.a(realm, (TribeInfo) obj, update, cache));
        }
        throw c(clazz);
    }

    @Override
    public void a(x realm, ad object, Map<ad, Long> cache) {
        // object is either a proxy, whose superclass is the model class, or the model class itself
        @SuppressWarnings("unchecked") Class<ad> clazz = (Class<ad>) ((object instanceof io.realm.internal.j)
            ? object.getClass().getSuperclass()
            : object.getClass());

        if (clazz.equals(TribeInfo.class)) {
            ak.a(realm, (TribeInfo) object, cache);
        } else {
            throw c(clazz);
        }
    }

    /**
     * The whole collection is typed from its first element; nothing is done and nothing is thrown
     * when it is empty.
     */
    @Override
    public void a(x realm, Collection<? extends ad> objects) {
        Iterator<? extends ad> iterator = objects.iterator();
        ad object = null;
        // Keys compare by reference, and the one cache is shared by the single-object call and the
        // iterator call.
        IdentityHashMap<ad, Long> cache = new IdentityHashMap<ad, Long>(objects.size());
        if (iterator.hasNext()) {
            object = iterator.next();
            // object is either a proxy, whose superclass is the model class, or the model class itself
            @SuppressWarnings("unchecked") Class<ad> clazz = (Class<ad>) ((object instanceof io.realm.internal.j) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(TribeInfo.class)) {
                ak.a(realm, (TribeInfo) object, cache);
            } else {
                throw c(clazz);
            }
            // With one element the iterator is now empty and the bulk call is skipped; otherwise
            // the proxy takes the remaining elements.
            if (iterator.hasNext()) {
                if (clazz.equals(TribeInfo.class)) {
                    ak.a(realm, iterator, cache);
                } else {
                    throw c(clazz);
                }
            }
        }
    }

    /**
     * The depth count begins at 0 and runs toward maxDepth; the argument's superclass is taken as
     * its model class with no proxy test.
     */
    @Override
    public <E extends ad> E a(E realmObject, int maxDepth, Map<ad, io.realm.internal.j.a_2<ad>> cache) {
        // realmObject is a proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(TribeInfo.class)) {
            return clazz.cast(ak.a((TribeInfo) realmObject, 0, maxDepth, cache));
        }
        throw c(clazz);
    }

    @Override
    public boolean b() {
        return true;
    }
}
