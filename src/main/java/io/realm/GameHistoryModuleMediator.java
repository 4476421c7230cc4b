/*
 * Serves a module holding two model classes, GameMember and GameRoom, routing each per-class
 * operation to GameMemberRealmProxy or GameRoomRealmProxy. Every method resolves one model class,
 * walks an if/else chain testing exact equality against each of the two, and stores the forwarded
 * result in a local before returning it. A class matching neither throws the exception built by
 * getMissingProxyClassException. The collection method fixes the target proxy from the first
 * element and hands it the rest of the iterator. The model-class set is static, filled once at
 * class load and read-only.
 */
package io.realm;

import com.duowan.mcbox.serverapi.netgen.bean.GameMember;
import com.duowan.mcbox.serverapi.netgen.bean.GameRoom;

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
class GameHistoryModuleMediator extends RealmProxyMediator {

    /**
     * Read-only set of both model classes, shared by all instances. Being a HashSet underneath, it
     * gives no defined order for the two classes.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        Set<Class<? extends RealmModel>> modelClassesList = new HashSet<Class<? extends RealmModel>>();
        modelClassesList.add(GameMember.class);
        modelClassesList.add(GameRoom.class);
        modelClasses = Collections.unmodifiableSet(modelClassesList);
    }

    @Override
    public Table createTable(Class<? extends RealmModel> clazz, e_2 schemaInfo) {
        // The inherited check runs before the equality chain.
        checkClass(clazz);

        Table result;
        // Each branch compares Class objects with equals, so only GameMember and GameRoom
        // themselves match; their subclasses fall through to the throw.
        if (clazz.equals(GameMember.class)) {
            result = GameMemberRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(GameRoom.class)) {
            result = GameRoomRealmProxy.initTable(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return result;
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, e_2 schemaInfo) {
        checkClass(clazz);

        ColumnInfo result;
        if (clazz.equals(GameMember.class)) {
            result = GameMemberRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(GameRoom.class)) {
            result = GameRoomRealmProxy.validateTable(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return result;
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        String result;
        if (clazz.equals(GameMember.class)) {
            result = GameMemberRealmProxy.getTableName();
        } else if (clazz.equals(GameRoom.class)) {
            result = GameRoomRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return result;
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        checkClass(clazz);

        E result;
        if (clazz.equals(GameMember.class)) {
            // Each proxy is constructed from the caller's ColumnInfo and cast to E. The cast
            // succeeds only when E is the model class the branch tested.
            result = clazz.cast(new GameMemberRealmProxy(columnInfo));
        } else if (clazz.equals(GameRoom.class)) {
            result = clazz.cast(new GameRoomRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return result;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy object is an instance of a subclass of its model, so getSuperclass recovers
        // GameMember or GameRoom. A plain object is tested by its own class.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        E result;
        if (clazz.equals(GameMember.class)) {
            result = (E) clazz.cast(GameMemberRealmProxy.copyOrUpdate(realm, (GameMember) obj, update, cache));
        } else if (clazz.equals(GameRoom.class)) {
            result = (E) clazz.cast(GameRoomRealmProxy.copyOrUpdate(realm, (GameRoom) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return result;
    }

    @Override
    public void a(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(GameMember.class)) {
            GameMemberRealmProxy.a(realm, (GameMember) obj, cache);
        } else if (clazz.equals(GameRoom.class)) {
            GameRoomRealmProxy.a(realm, (GameRoom) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void a(Realm realm, Collection<? extends RealmModel> objs) {
        Iterator<? extends RealmModel> iterator = objs.iterator();
        // One identity map, presized to the collection, is shared by the single-object call and
        // the iterator call, so objects are keyed by reference across both.
        Map<RealmModel, Long> cache = new IdentityHashMap<RealmModel, Long>(objs.size());
        // An empty collection does nothing.
        if (iterator.hasNext()) {
            // Only this first element is examined; its class then governs the rest of the
            // collection.
            RealmModel obj = iterator.next();
            Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();
            if (clazz.equals(GameMember.class)) {
                GameMemberRealmProxy.a(realm, (GameMember) obj, cache);
            } else if (clazz.equals(GameRoom.class)) {
                GameRoomRealmProxy.a(realm, (GameRoom) obj, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Runs after the first element is forwarded. The iterator is already past that
            // element, so only the remaining elements go on.
            if (iterator.hasNext()) {
                if (clazz.equals(GameMember.class)) {
                    // The rest of the iterator goes to the proxy chosen by the first element's
                    // class, whatever the later elements are. Example: for a GameRoom followed by
                    // two GameMember objects, the GameRoom goes through GameRoomRealmProxy's
                    // single-object call, and the iterator holding both GameMember objects goes to
                    // GameRoomRealmProxy as well.
                    GameMemberRealmProxy.a(realm, iterator, cache);
                } else if (clazz.equals(GameRoom.class)) {
                    GameRoomRealmProxy.a(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The model class is the superclass of the proxy object
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        E result;
        if (clazz.equals(GameMember.class)) {
            // Passes 0, the caller's maxDepth and the shared cache to the selected proxy
            // unchanged.
            result = clazz.cast(GameMemberRealmProxy.createDetachedCopy((GameMember) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GameRoom.class)) {
            result = clazz.cast(GameRoomRealmProxy.createDetachedCopy((GameRoom) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return result;
    }

    @Override
    public boolean transformerApplied() {
        // Returns a constant true.
        return true;
    }

}
