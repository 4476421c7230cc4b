package io.realm;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNotice;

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
 * Mediator for a module holding the single model class {@link TribeNotice}. Every operation is
 * handed on to that class's proxy, and any other class is rejected.
 */
@RealmModule
class TribeNoticeModuleMediator extends io.realm.internal.k {

    /**
     * Holds exactly one class, TribeNotice; the set is wrapped as unmodifiable, so the module's
     * class list cannot change after loading.
     */
    private static final Set<Class<? extends ad>> modelClasses;
    static {
        Set<Class<? extends ad>> modelClassSet = new HashSet<Class<? extends ad>>();
        modelClassSet.add(TribeNotice.class);
        modelClasses = Collections.unmodifiableSet(modelClassSet);
    }

    @Override
    public Table a(Class<? extends ad> clazz, io.realm.internal.e_2 schema) {
        // Checked first, so an unsupported class is refused before the TribeNotice test and the
        // throw that follows it.
        b(clazz);

        if (clazz.equals(TribeNotice.class)) {
            return ao.a(schema);
        }
        throw c(clazz);
    }

    @Override
    public io.realm.internal.b_2 b(Class<? extends ad> clazz,
            io.realm.internal.e_2 schema) {
        b(clazz);
        if (clazz.equals(TribeNotice.class)) {
            return ao.b(schema);
        }
        throw c(clazz);
    }

    @Override
    public String a(Class<? extends ad> clazz) {
        b(clazz);
        if (clazz.equals(TribeNotice.class)) {
            return ao.a();
        }
        throw c(clazz);
    }

    @Override
    public <E extends ad> E a(Class<E> clazz, io.realm.internal.b_2 columnInfo) {
        b(clazz);
        if (clazz.equals(TribeNotice.class)) {
            // The cast is safe in type because the equality test just above proves clazz is
            // TribeNotice.
            return clazz.cast(new ao(columnInfo));
        }
        throw c(clazz);
    }

    @Override
    public Set<Class<? extends ad>> a() {
        return modelClasses;
    }

    /**
     * A managed object is a proxy subclass, so its superclass gives the model class; a plain
     * object already has the model class as its own class.
     */
    @Override
    public <E extends ad> E a(x realm, E obj, boolean update,
                    Map<ad, io.realm.internal.j> cache) {
        // obj is either a proxy, whose superclass is the model class, or the model class itself
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof io.realm.internal.j)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        if (clazz.equals(TribeNotice.class)) {
            return clazz.cast(ao.a(realm, (TribeNotice) obj, update, cache));
        }
        throw c(clazz);
    }

    @Override
    public void a(x realm, ad object, Map<ad, Long> cache) {
        // object is either a proxy, whose superclass is the model class, or the model class itself
        @SuppressWarnings("unchecked") Class<ad> clazz = (Class<ad>) ((object instanceof io.realm.internal.j)
            ? object.getClass().getSuperclass()
            : object.getClass());

        if (clazz.equals(TribeNotice.class)) {
            ao.a(realm, (TribeNotice) object, cache);
        } else {
            throw c(clazz);
        }
    }

    /**
     * Every element is assumed to share the first element's class; an empty collection returns at
     * once without error.
     */
    @Override
    public void a(x realm, Collection<? extends ad> objects) {
        Iterator<? extends ad> iterator = objects.iterator();
        ad object = null;
        // Identity-keyed cache, sized to the collection, shared by the first element and the rest
        // so objects seen twice map to one entry.
        IdentityHashMap<ad, Long> cache = new IdentityHashMap<ad, Long>(objects.size());
        if (iterator.hasNext()) {
            object = iterator.next();
            // object is either a proxy, whose superclass is the model class, or the model class itself
            @SuppressWarnings("unchecked") Class<ad> clazz = (Class<ad>) ((object instanceof io.realm.internal.j)
                ? object.getClass().getSuperclass()
                : object.getClass());

            if (clazz.equals(TribeNotice.class)) {
                ao.a(realm, (TribeNotice) object, cache);
            } else {
                throw c(clazz);
            }
            // Handing the partly used iterator to the proxy continues from the second element, so
            // the first is never written twice.
            if (iterator.hasNext()) {
                if (clazz.equals(TribeNotice.class)) {
                    ao.a(realm, iterator, cache);
                } else {
                    throw c(clazz);
                }
            }
        }
    }

    /**
     * This path treats the argument as a proxy in every case; the copy walk starts at depth 0 and
     * stops at maxDepth.
     */
    @Override
    public <E extends ad> E a(E realmObject, int maxDepth, Map<ad, io.realm.internal.j.a_2<ad>> cache) {
        // realmObject is a proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(TribeNotice.class)) {
            return clazz.cast(ao.a((TribeNotice) realmObject, 0, maxDepth, cache));
        }
        throw c(clazz);
    }

    @Override
    public boolean b() {
        return true;
    }
}
