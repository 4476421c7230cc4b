package com.duowan.mcbox.mconlinefloat.manager.base;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The overlay's own event bus, for the events of one class at a time: a subscriber registers for
 * a class and gets, on the main thread, each event of that class posted here in its @Subscribe
 * method that takes it.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Map<Class<?>, List<Object>> subscribers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber, Class<?> eventClass) {
        List<Object> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventClass, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber, Class<?> eventClass) {
        List<Object> list = subscribers.get(eventClass);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            List<Object> list = subscribers.get(event.getClass());
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (Object subscriber : targets) {
            for (Method m : subscriber.getClass().getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0] == event.getClass()) {
                    main.post(() -> invoke(m, subscriber, event));
                }
            }
        }
    }

    private static void invoke(Method m, Object subscriber, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
