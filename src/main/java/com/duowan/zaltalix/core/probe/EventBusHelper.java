/*
 * Static wrapper around the default greenrobot EventBus. register and unregister first check the
 * current registration, so repeating them does nothing rather than registering twice or
 * unregistering an unknown subscriber.
 */
package com.duowan.zaltalix.core.probe;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    public static <T> T getService(Class<T> cls) {
        // Returns the latest sticky event of that class, or null if none was posted. This lets
        // objects published with postSticky be looked up by type.
        return EventBus.getDefault().getStickyEvent(cls);
    }

    public static void register(Object o) {
        if (!EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().register(o);
        }
    }

    public static void registerSticky(Object o) {
        if (!EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().register(o);
        }
    }

    public static void unregister(Object o) {
        if (EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().unregister(o);
        }
    }

    public static void post(Object message) {
        EventBus.getDefault().post(message);
    }

    public static void postSticky(Object message) {
        EventBus.getDefault().postSticky(message);
    }
}
