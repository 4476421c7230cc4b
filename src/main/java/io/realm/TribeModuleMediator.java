package io.realm;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;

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
 * Mediator for a module holding the single model class {@link TribeMember}. Every operation is
 * handed on to that class's proxy, and any other class is rejected.
 */
@RealmModule
class TribeModuleMediator extends io.realm.internal.k {

    /**
     * Fixed set of model classes this module serves; it is unmodifiable, so callers cannot add or
     * remove classes through the returned set.
     */
    private static final Set<Class<? extends ad>> modelClasses;
    static {
        Set<Class<? extends ad>> modelClassSet = new HashSet<Class<? extends ad>>();
        modelClassSet.add(TribeMember.class);
        modelClasses = Collections.unmodifiableSet(modelClassSet);
    }

    @Override
    public Table a(Class<? extends ad> clazz, io.realm.internal.e_2 schema) {
        // Runs before the class test, so a class the module does not hold can be rejected here
        // before reaching the explicit throw below.
        b(clazz);

        if (clazz.equals(TribeMember.class)) {
            return am.a(schema);
        }
        throw c(clazz);
    }

    @Override
    public io.realm.internal.b_2 b(Class<? extends ad> clazz,
            io.realm.internal.e_2 schema) {
        b(clazz);
        if (clazz.equals(TribeMember.class)) {
            return am.b(schema);
        }
        throw c(clazz);
    }

    @Override
    public String a(Class<? extends ad> clazz) {
        b(clazz);
        if (clazz.equals(TribeMember.class)) {
            return am.a();
        }
        throw c(clazz);
    }

    @Override
    public <E extends ad> E a(Class<E> clazz, io.realm.internal.b_2 columnInfo) {
        b(clazz);
        if (clazz.equals(TribeMember.class)) {
            // The cast cannot fail here, since the check above proves the class is TribeMember and
            // the new proxy is built for that class.
            return clazz.cast(new am(columnInfo));
        }
        throw c(clazz);
    }

    @Override
    public Set<Class<? extends ad>> a() {
        return modelClasses;
    }

    /**
     * Reads the real model class from the object's runtime type, because a proxy's own class never
     * equals TribeMember.
     */
    @Override
    public <E extends ad> E a(x realm, E obj, boolean update,
                    Map<ad, io.realm.internal.j> cache) {
        // obj is either a proxy, whose superclass is the model class, or the model class itself
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof io.realm.internal.j)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        if (clazz.equals(TribeMember.class)) {
            return clazz.cast(am.a(realm, (TribeMember) obj, update, cache));
        }
        throw c(clazz);
    }

    @Override
    public void a(x realm, ad object, Map<ad, Long> cache) {
        // object is either a proxy, whose superclass is the model class, or the model class itself
        @SuppressWarnings("unchecked") Class<ad> clazz = (Class<ad>) ((object instanceof io.realm.internal.j)
            ? object.getClass().getSuperclass()
            : object.getClass());

        if (clazz.equals(TribeMember.class)) {
            am.a(realm, (TribeMember) object, cache);
        } else {
            throw c(clazz);
        }
    }

    /**
     * Reads the class from the first element only and applies it to the rest; an empty collection
     * does nothing and throws nothing.
     */
    @Override
    public void a(x realm, Collection<? extends ad> objects) {
        Iterator<? extends ad> iterator = objects.iterator();
        ad object = null;
        // Identity map sized to the collection, so entries are keyed by object reference, not
        // equals, and one cache serves every element.
        IdentityHashMap<ad, Long> cache = new IdentityHashMap<ad, Long>(objects.size());
        if (iterator.hasNext()) {
            object = iterator.next();
            // object is either a proxy, whose superclass is the model class, or the model class itself
            @SuppressWarnings("unchecked") Class<ad> clazz = (Class<ad>) ((object instanceof io.realm.internal.j) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(TribeMember.class)) {
                am.a(realm, (TribeMember) object, cache);
            } else {
                throw c(clazz);
            }
            // The first element is handled alone to learn its class; the proxy then consumes the
            // rest of the same iterator with the shared cache.
            if (iterator.hasNext()) {
                if (clazz.equals(TribeMember.class)) {
                    am.a(realm, iterator, cache);
                } else {
                    throw c(clazz);
                }
            }
        }
    }

    /**
     * Depth starts at 0 and counts toward maxDepth; unlike the other methods, a non-proxy object
     * would yield its superclass here and be rejected.
     */
    @Override
    public <E extends ad> E a(E realmObject, int maxDepth, Map<ad, io.realm.internal.j.a_2<ad>> cache) {
        // realmObject is a proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(TribeMember.class)) {
            return clazz.cast(am.a((TribeMember) realmObject, 0, maxDepth, cache));
        }
        throw c(clazz);
    }

    @Override
    public boolean b() {
        return true;
    }
}
