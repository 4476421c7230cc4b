/*
 * Connects a module whose only model is PortalInfo to the static methods and constructor of class
 * s. Each operation resolves a model class, checks it for exact equality with PortalInfo, and on a
 * match forwards its arguments to s. Any other class throws the exception from the inherited
 * getMissingProxyClassException. The model-class set is static, built once when the class loads
 * and read-only.
 */
package io.realm;

import com.duowan.mcbox.mconlinefloat.model.PortalInfo;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;
import io.realm.internal.e_2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A RealmProxyMediator implementation that provides access to all the model classes that are
 * declared as members of the Realm-Android module file.
 */
@RealmModule
class PortalModuleMediator extends RealmProxyMediator {

    /**
     * Read-only set containing PortalInfo alone; getModelClasses returns this same instance.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        Set<Class<? extends RealmModel>> modelClassesList = new HashSet<Class<? extends RealmModel>>();
        modelClassesList.add(PortalInfo.class);
        modelClasses = Collections.unmodifiableSet(modelClassesList);
    }

    @Override
    public Table createTable(Class<? extends RealmModel> clazz, e_2 schemaInfo) {
        // The inherited check runs before the comparison with PortalInfo.
        checkClass(clazz);

        if (clazz.equals(PortalInfo.class)) {
            return s.a(schemaInfo);
        }
        // Only the exact PortalInfo class passes; any other class, a subclass included, ends here.
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, e_2 schemaInfo) {
        checkClass(clazz);

        if (clazz.equals(PortalInfo.class)) {
            return s.b(schemaInfo);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(PortalInfo.class)) {
            return s.k();
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        checkClass(clazz);

        if (clazz.equals(PortalInfo.class)) {
            // Constructs s from the caller's ColumnInfo and casts the result to E.
            return clazz.cast(new s(columnInfo));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // For a RealmObjectProxy the superclass is tested, because a proxy subclasses its model;
        // any other object is tested by its own class.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(PortalInfo.class)) {
            return (E) clazz.cast(s.a(realm, (PortalInfo) obj, update, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void a(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(PortalInfo.class)) {
            s.a(realm, (PortalInfo) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void a(Realm realm, Collection<? extends RealmModel> objs) {
        Iterator<? extends RealmModel> iterator = objs.iterator();
        // A single identity map, presized to the collection, is passed to both calls to s, so
        // entries are keyed by object reference.
        Map<RealmModel, Long> cache = new IdentityHashMap<RealmModel, Long>(objs.size());
        // An empty collection forwards nothing.
        if (iterator.hasNext()) {
            RealmModel obj = iterator.next();
            // The first element's class alone is checked; later elements are not examined here.
            Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();
            if (clazz.equals(PortalInfo.class)) {
                s.a(realm, (PortalInfo) obj, cache);
                if (iterator.hasNext()) {
                    if (clazz.equals(PortalInfo.class)) {
                        // Hands over the iterator, which has already yielded the first element, so
                        // only the rest go on. Example: for four PortalInfo objects, one goes
                        // through the call above and three through this call.
                        s.a(realm, iterator, cache);
                    } else {
                        throw getMissingProxyClassException(clazz);
                    }
                }
            } else {
                throw getMissingProxyClassException(clazz);
            }
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The model class is the superclass of the proxy object
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(PortalInfo.class)) {
            // Passes 0, the caller's maxDepth and the cache to s as given.
            return clazz.cast(s.a((PortalInfo) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public boolean transformerApplied() {
        // Returns a constant true.
        return true;
    }

}
