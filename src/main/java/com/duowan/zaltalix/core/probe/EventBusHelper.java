package com.duowan.zaltalix.core.probe;

public class EventBusHelper {
    /**
     * All methods use one shared bus instance.
     */
    public static <T> T getService(Class<T> cls) {
        return a.a.a.c_2.a().a(cls);
    }

    public static void register(Object o) {
        // Registering twice is skipped, so repeated calls are harmless.
        if (!a.a.a.c_2.a().c(o)) {
            a.a.a.c_2.a().a(o);
        }
    }

    public static void registerSticky(Object o) {
        if (!a.a.a.c_2.a().c(o)) {
            a.a.a.c_2.a().b(o);
        }
    }

    public static void unregister(Object o) {
        // Unregistering an unknown subscriber is skipped instead of reaching the bus.
        if (a.a.a.c_2.a().c(o)) {
            a.a.a.c_2.a().d(o);
        }
    }

    public static void post(Object message) {
        a.a.a.c_2.a().e(message);
    }

    public static void postSticky(Object message) {
        a.a.a.c_2.a().f(message);
    }
}
